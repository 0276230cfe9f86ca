package app.config

/** App-level data of ad requests; [app.settings.AppInfo] is the one implementation. */
interface AppConfig
