package app.vast

fun parseDuration(durationString: String): Long {
    val parts = durationString.trim().split(":")
    // Any other shape returns -1.
    if (parts.size != 3) return -1L // Handle potential errors
    try {
        val hours = parts[0].toLong()
        val minutes = parts[1].toLong()
        val secondsAndMillis = parts[2].split(".") // Check for milliseconds
        val seconds = secondsAndMillis[0].toLong()
        val millis = if (secondsAndMillis.size > 1) {
            // Fraction digits become milliseconds: "5" gives 500 and "12345" gives 123, so
            // "01:02:03.5" returns 3723500.
            secondsAndMillis[1].padEnd(3,'0').take(3).toLong() // Handle any number of millis digits
        } else {
            0L
        }
        return (hours * 3600 + minutes * 60 + seconds) * 1000 + millis
    } catch (e: Throwable) {
        return -1L // Return -1 on parsing error
    }
}
