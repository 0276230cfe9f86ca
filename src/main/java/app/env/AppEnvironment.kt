package app.env

/** The app's environment; [app.context.ContextHolder] is the one implementation. */
interface AppEnvironment
