package webview

/** The view an [AdWebViewClient] serves; [AdWebView] is the only one. */
interface WebViewHost
