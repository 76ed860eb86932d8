/*
 * Performs a traceroute in the background by running the system ping command once per hop with an
 * increasing TTL and parsing each reply into a hop record. The first hop also records the target's
 * resolved address; later pings use it, and a reply from it marks the destination. A
 * handler-posted timeout cancels the task and kills the running ping. The listener receives the
 * host, whether the destination was reached, and the hops, on either completion or cancellation.
 */
package app.traceroute;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;

public class TracerouteTask extends AsyncTask<Void, Void, Void> {
    private Activity activity;
    private String host;
    private ArrayList<TracerouteHop> hops;
    /**
     * Milliseconds from starting the ping process to reading its last line that contains From or
     * from; zero if no such line came.
     */
    private float lastLatency;
    private TracerouteListener listener;
    private int maxHops;
    private Handler handler;
    private Process pingProcess;
    private boolean reachedDestination;
    private String resolvedIp;
    private int timeoutMs;
    private Runnable timeoutRunnable;

    public interface TracerouteListener {
        void onTracerouteFinish(String host, boolean reachedDestination, ArrayList<TracerouteHop> hops);
    }

    public class TracerouteHop implements Serializable {
        private static final long serialVersionUID = 1034744411998219581L;
        private boolean estimated;
        private String host;
        private float latency;

        public TracerouteHop(String host, float latency, boolean estimated) {
            this.host = host;
            this.latency = latency;
            this.estimated = estimated;
        }

        public String getHost() {
            return this.host;
        }

        @Override
        public String toString() {
            return "Traceroute : \nip : " + this.host + "\nMilliseconds : " + this.latency;
        }
    }

    public static void start(Activity activity, String host, int maxHops, int timeoutMs, TracerouteListener tracerouteListener) {
        new TracerouteTask(activity, host, maxHops, timeoutMs, tracerouteListener).execute();
    }

    public TracerouteTask(Activity activity, String host, int maxHops, int timeoutMs, TracerouteListener tracerouteListener) {
        this.activity = activity;
        this.host = host;
        this.maxHops = maxHops;
        this.timeoutMs = timeoutMs;
        this.reachedDestination = false;
        this.listener = tracerouteListener;
        this.hops = new ArrayList<>();
        // Handler() binds to the Looper of the constructing thread, so the timeout runnable runs
        // there, not on the background thread.
        this.handler = new Handler();
    }

    // Sends a single ping with the TTL set to the hop number
    @SuppressLint("NewApi")
    private String runPing(String host, int ttl) throws Exception {
        // Rejects empty hosts and hosts starting with a dash, which ping would read as an option;
        // the command is passed as an argument array, with no shell involved.
        if (host == null || host.trim().isEmpty() || host.trim().startsWith("-")) {
            throw new IllegalArgumentException();
        }
        String[] command = {"ping", "-c", "1", "-t", String.valueOf(ttl), host.trim()};
        long startTime = System.nanoTime();
        this.lastLatency = 0.0f;
        this.pingProcess = Runtime.getRuntime().exec(command);
        BufferedReader reader = new BufferedReader(new InputStreamReader(this.pingProcess.getInputStream()));
        String output = "";
        while (true) {
            String line = reader.readLine();
            if (line == null) {
                break;
            }
            output = output + line + "\n";
            if (line.contains("From") || line.contains("from")) {
                // Converts nanoseconds to milliseconds; for example, 12,500,000 ns elapsed gives
                // 12.5.
                this.lastLatency = (System.nanoTime() - startTime) / 1000000.0f;
            }
        }
        this.pingProcess.destroy();
        this.pingProcess = null;
        // Empty output, as when the timeout destroyed the process before anything was printed,
        // ends the traceroute through the catch in doInBackground.
        if (output.equals("")) {
            throw new IllegalArgumentException();
        }
        // Only the first hop sets resolvedIp, taken from the first parenthesized text in a PING
        // header.
        if (ttl == 1) {
            this.resolvedIp = parseIp(output);
        }
        return output;
    }

    private String parseHost(String output) {
        String host;
        if (output.contains("From")) {
            String afterFrom = output.substring(output.indexOf("From") + 5);
            if (afterFrom.contains("(")) {
                host = afterFrom.substring(afterFrom.indexOf("(") + 1, afterFrom.indexOf(")"));
            } else {
                host = afterFrom.substring(0, afterFrom.indexOf("\n"));
                host = host.substring(0, host.contains(":") ? host.indexOf(":") : host.indexOf(" "));
            }
        } else {
            host = output.substring(output.indexOf("(") + 1, output.indexOf(")"));
        }
        return host;
    }

    private String parseIp(String output) {
        return output.contains("PING") ? output.substring(output.indexOf("(") + 1, output.indexOf(")")) : "";
    }

    /**
     * Returns the text between time= and the next space, so "time=8.1 ms" gives 8.1.
     */
    private String parseLatency(String output) {
        if (!output.contains("time=")) {
            return "";
        }
        String afterTime = output.substring(output.indexOf("time=") + 5);
        return afterTime.substring(0, afterTime.indexOf(" "));
    }

    @Override
    protected Void doInBackground(Void... params) {
        // ttl runs from 1 up to maxHops; the loop also stops on cancellation or when no network is
        // connected.
        int ttl = 0;
        while (true) {
            if (ttl >= this.maxHops || isCancelled() || !isNetworkAvailable()) {
                break;
            }
            ttl++;
            try {
                // Created once and reposted for each hop, then removed after the hop, so each ping
                // gets its own timeoutMs window.
                if (this.timeoutRunnable == null) {
                    this.timeoutRunnable = new Runnable() {
                        @Override
                        public void run() {
                            TracerouteTask.this.cancel(true);
                            try {
                                if (TracerouteTask.this.pingProcess != null) {
                                    TracerouteTask.this.pingProcess.destroy();
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    };
                }
                this.handler.postDelayed(this.timeoutRunnable, this.timeoutMs);
                // Pings the given host until the first hop has filled resolvedIp, then pings that
                // address.
                String output = runPing((this.resolvedIp == null || this.resolvedIp.length() == 0) ? this.host : this.resolvedIp, ttl);
                String hopHost = parseHost(output);
                // A reply without 100% or one mentioning exceed is marked estimated; its latency
                // comes from time= only on the final TTL, otherwise from lastLatency. A reply with
                // 100% and no exceed gives a hop that is not estimated.
                TracerouteHop tracerouteHop = (!output.contains("100%") || output.contains("exceed")) ? new TracerouteHop(hopHost, ttl == this.maxHops && output.contains("time=") ? Float.parseFloat(parseLatency(output)) : this.lastLatency, true) : new TracerouteHop(hopHost, this.lastLatency, false);
                this.hops.add(tracerouteHop);
                // Matching the destination sets ttl to maxHops, which ends the loop after this hop.
                if (hopHost.equals(this.resolvedIp)) {
                    this.reachedDestination = true;
                    ttl = this.maxHops;
                }
            } catch (Exception e) {
                // Any failure ends the run early; onPostExecute still reports the hops collected
                // so far.
                e.printStackTrace();
                return null;
            }
            this.handler.removeCallbacks(this.timeoutRunnable);
        }
        return null;
    }

    public boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) this.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onCancelled(Void result) {
        // Timeout cancellation arrives here, so the listener gets the same report as on normal
        // completion.
        if (this.listener != null) {
            this.listener.onTracerouteFinish(this.host, this.reachedDestination, this.hops);
        }
        super.onCancelled(result);
    }

    @Override
    protected void onPostExecute(Void result) {
        if (this.listener != null) {
            this.listener.onTracerouteFinish(this.host, this.reachedDestination, this.hops);
        }
        super.onPostExecute(result);
    }
}
