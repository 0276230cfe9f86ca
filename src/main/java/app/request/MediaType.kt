package app.request

/** Media type holder shared by the request holders. */
class MediaType
