package adrequest

import app.config.S2sBeta

// A traffic band of an S2S beta version
typealias EligibleBeta = S2sBeta
