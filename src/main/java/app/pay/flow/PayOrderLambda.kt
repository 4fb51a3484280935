/*
 * Wraps two calls as suspend (Any?) -> Any functions chosen by mode. Mode 0 runs Alipay
 * PayTask.payV2 with the order string and the flag, returning its result map, or an empty map on
 * null. Mode 1 calls d on its argument with the stored request and the flag.
 */
package app.pay.flow

import com.alipay.sdk.app.PayTask

class PayOrderLambda private constructor(
    private val mode: Int,
    private val target: Any?,
    private val argument: Any?,
    private val flag: Boolean,
) : suspend (Any?) -> Any? {

    constructor(target: AlipayPlugin, orderInfo: String, withSdkUi: Boolean) :
        this(0, target, orderInfo, withSdkUi)

    constructor(request: h0.e_2, interceptOnCreateConnect: Boolean) :
        this(1, null, request, interceptOnCreateConnect)

    override suspend operator fun invoke(co: Any?): Any = when (mode) {
        0 -> {
            val result = PayTask((target as AlipayPlugin).activity).payV2(argument as String, flag)
            result ?: emptyMap<String, String>()
        }
        else -> {
            (co as h0.c_2).d(argument as h0.e_2, flag)
            Unit
        }
    }
}
