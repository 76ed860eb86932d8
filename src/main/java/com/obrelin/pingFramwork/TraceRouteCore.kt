/*
 * Runs a hop-by-hop route trace by starting the system ping with a rising TTL, parsing its text
 * output with regexes, and sending each hop to a listener as a JSON string on the UI thread.
 * startRouter checks the listener and address, stores the settings and Activity in fields of the
 * shared singleton, and hands them to a NetTask. execTrace walks the hops of a TraceTask and calls
 * execPing to time each intermediate address. It finishes with one summary holding every reported
 * hop, the original address and the resolved IP. setRouterListener must be called before
 * startRouter, or startRouter throws.
 */
package com.obrelin.pingFramwork

import android.app.Activity
import android.util.Log
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.regex.Matcher
import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONObject

@Suppress("SameParameterValue", "DEPRECATION")
class TraceRouteCore :Business {
    /**
     * 路由追踪监听
     */
    var listener:TraceRouteListener?=null

    companion object {
        /**
         * Created lazily under a lock, so every caller shares one instance and therefore one set
         * of listener, context and setting fields.
         */
        val instance: TraceRouteCore by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            TraceRouteCore()
        }
    }
    /**
     * 原始请求地址
     */
    var originAddress: String? = null
    /**
     * 域名转ip
     */
    var targetIp: String? = null
    /**
     * Set by startRouter; cleared at the end of execTrace after being cancelled, unless it was
     * already cancelled.
     */
    private var netTask: NetTask? = null

    private var result: String? = null

    /**
     * 1.总共ping的次数 默认30次
     */
    private var count: Int = 30
    /**
     * 2.数据包字节大小 默认3
     */
    private var byteSize: Int = 3
    /**
     * 3.数据包起始编号 默认1
     */
    private var startIndex: Int = 1

    /**
     * Every listener call goes through this Activity's runOnUiThread; while it is null, hop
     * updates and the summary are not delivered.
     */
    private var context: Activity? = null

    /**
     * 执行交互任务，输出json结果
     */
    @Deprecated("内部调用")
    override fun execTrace(trace: TraceTask) {
        val root = JSONObject()
        Log.e("路由", "JSONArray")
        val array = JSONArray()
        // Matches the dotted address after "From ", the router that answered when the TTL ran out.
        val pIP = Pattern.compile("(?<=From )(?:[0-9]{1,3}\\.){3}[0-9]{1,3}")
        // Matches the host between "from " and ": icmp_seq=1 ttl=", which is how a direct reply
        // from the target is parsed.
        val pTTL = Pattern.compile("(?<=from ).*(?=: icmp_seq=1 ttl=)")
        // Lazily matches up to the first "ms", so "time=12.3 ms" gives "12.3 ms", and cutting the
        // last three characters leaves 12.3.
        var pTime = Pattern.compile("(?<=time=).*?ms")
        var problemFlag = false
        var exec: Process? = null
        var reader: BufferedReader? = null
        try {
            // Hops run from the task's current hop up to count (30 by default), and problemFlag
            // ends the loop early.
            while (!problemFlag && trace.hop <= count) {
                // Sends one packet whose TTL equals the hop number, so it expires at the router
                // that is that many hops away.
                exec = Runtime.getRuntime().exec(arrayOf("ping", "-c", "1", "-t", trace.hop.toString(), trace.host))
                reader = BufferedReader(InputStreamReader(exec.inputStream))
                var output: String? = null
                reader.apply {
                    var line: String? = readLine()
                    // Lines are joined without separators, so every regex below searches one
                    // continuous string.
                    output = ""
                    while (line != null) {
                        output += line
                        line = readLine()
                    }
                    close()
                    exec.waitFor()
                    // Each hop's process is released before the next one replaces it.
                    exec.destroy()
                }
                var matcher: Matcher? = null
                output?.let {
                    if (it.isNotBlank()) {
                        targetIp = it.substring(it.indexOf("(") + 1, it.indexOf(")"))
                        matcher = pIP.matcher(it)
                    } else {
                        // Blank output stops the trace and reports no hop.
                        problemFlag = true
                    }
                    matcher?.also { mt ->
                        if (mt.find()) {
                            val ip = mt.group()
                            // A second, unlimited ping to the hop address measures its round-trip
                            // time.
                            val pingResult = execPing(PingTask(ip))
                            if (pingResult.isEmpty()) {
                                // If this ping prints nothing, the trace stops without reporting
                                // the hop.
                                problemFlag = true
                                return@also
                            }
                            val matcherTime = pTime.matcher(pingResult)
                            val obj = JSONObject()
                            if (matcherTime.find()) {
                                val time = matcherTime.group()
                                obj.put("ttl", trace.hop)
                                obj.put("ip", ip)
                                obj.put("time", time.substring(0, time.length - 3).toFloat())
                            } else {
                                //节点不可达
                                obj.put("ttl", trace.hop)
                                obj.put("ip", ip)
                                // The router was seen but its ping printed no time, so -1 marks
                                // the hop as unreachable.
                                obj.put("time", -1)
                            }
                            // The array is filled only inside UI-thread posts, so the closing
                            // summary, posted later, is queued after every hop.
                            context?.runOnUiThread {
                                array.put(obj)
                                listener?.OnNetTraceUpdated(obj.toString())
                            }

                            trace.hop++
                        } else {
                            // 没有中间节点(From)时，按目标主机的回复解析地址和耗时
                            val matcherTTL = pTTL.matcher(output)
                            // A direct reply means the target was reached: the hop is reported
                            // only if a time matched, and the loop ends either way.
                            if (matcherTTL.find()) {
                                val ip = matcherTTL.group()
                                val matcherTime = pTime.matcher(output)
                                if (matcherTime.find()) {
                                    val time = matcherTime.group()
                                    val obj = JSONObject()
                                    obj.put("ttl", trace.hop)
                                    obj.put("ip", ip)
                                    obj.put("time", time.substring(0, time.length - 3).toFloat())
                                    context?.runOnUiThread {
                                        array.put(obj)
                                        listener?.OnNetTraceUpdated(obj.toString())
                                    }
                                }
                                problemFlag = true
                            } else {
                                // Neither pattern matched: an empty ip and time -1 are reported,
                                // and the loop moves to the next TTL.
                                val obj = JSONObject()
                                obj.put("ttl", trace.hop)
                                obj.put("ip", "")
                                obj.put("time", -1)
                                trace.hop++
                                if (output!!.isEmpty()) problemFlag = true
                                context?.runOnUiThread {
                                    array.put(obj)
                                    listener?.OnNetTraceUpdated(obj.toString())
                                }
                                return@also
                            }
                        }
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } finally {
            // Closing here covers the exception paths; errors from close or destroy are ignored.
            try {
                reader?.close()
            } catch (e: Exception) {

            }
            try {
                exec?.destroy()
            } catch (e: Exception) {

            }
        }
        // Also sent after an IOException or an interruption, holding the hops collected so far.
        context?.runOnUiThread {
            root.put("routes", array)
            root.put("target", originAddress)
            root.put("targetIP", targetIp)
            listener?.OnNetTraceFinished(root.toString())
        }
        if (netTask?.isCancelled == false) {
            netTask?.cancel(true)
            netTask = null
        }
    }

    /**
     * 执行单次ping任务
     */
    private fun execPing(task: PingTask):String {
        // Returns ping's joined output for one packet to the host, or an empty string if the
        // process failed before printing anything.
        var exec: Process? = null
        var reader: BufferedReader? = null
        var result = ""
        try {
            exec = Runtime.getRuntime().exec(arrayOf("ping", "-c", "1", task.host))
            reader = BufferedReader(InputStreamReader(exec.inputStream))
            var line: String? = reader.readLine()
            while (line != null) {
                result += line
                line = reader.readLine()
            }
            reader.close()
            exec.waitFor()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } finally {
            try {
                reader?.close()
            } catch (e: Exception) {
            }
            try {
                exec?.destroy()
            } catch (e: Exception) {
            }
        }
        return result
    }

    override fun setRouterListener(callback: TraceRouteListener?) {
        this.listener =callback
    }

    /**
     * A missing listener throws, and a blank address is reported as IP_ADDRESS_ERROR before
     * returning. Null settings keep the values from the previous call, because the singleton holds
     * them.
     */
    override fun startRouter(context: Activity, address: String, count: Int?, byteSize: Int?, startIndex: Int?) {

        if (listener == null){
            throw  NullPointerException("请先设置回调函数")
        }else{
            if (address.isBlank()){
                context.runOnUiThread {
                    listener!!.OnNetTraceError(ErrorInfo.IP_ADDRESS_ERROR,ErrorInfo.IP_ADDRESS_ERROR_INFO)
                }
                return
            }
            this.originAddress = address
            this.result = null
            this.context = context
            // Starts as the raw address; execTrace replaces it with the IP parsed from ping's
            // output.
            this.targetIp =address

            count?.let {
                this.count = it
            }
            byteSize?.let {
                this.byteSize = it
            }
            startIndex?.let {
                this.startIndex = it
            }


            val task = NetTask()
            Log.e("路由", "new NetTask")
            netTask = task
            task.execute(targetIp,this.count,this.byteSize,this.startIndex,context)
        }
    }

}
