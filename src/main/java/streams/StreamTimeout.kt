package streams

import okio.Timeout

/** Okio's Timeout: no deadline until one is set. */
class StreamTimeout : Timeout()
