package com.evvirex.sdk.internal.models.request

// Request keywords; the auction request never carries them (always null)
class Keywords
