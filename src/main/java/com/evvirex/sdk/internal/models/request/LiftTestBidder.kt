package com.evvirex.sdk.internal.models.request

// Lift-test bidder; the auction request never carries one (always null)
class LiftTestBidder
