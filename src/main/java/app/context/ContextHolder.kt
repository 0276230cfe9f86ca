package app.context

import android.content.Context
import app.env.AppEnvironment

/** Holds the app Context shared by the device, app and location sources. */
class ContextHolder(@JvmField val context: Context) : AppEnvironment
