package app.pay.flow

import android.app.Activity

/**
 * The payment plugin's side that the pay, version and sign-in jobs run against: the activity the
 * payment SDK shows its pages over, none while the plugin is detached.
 */
class AlipayPlugin(var activity: Activity?)

/** The sign-in job's name for the same plugin. */
typealias AlipayAuthHandler = AlipayPlugin
