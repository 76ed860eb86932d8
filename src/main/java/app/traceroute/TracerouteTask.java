package app.traceroute;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Approximates a traceroute by pinging with TTL 1, 2, 3, and so on, one ping per hop, stopping at
 * maxHops, on cancellation, or when the network drops.
 */
public class TracerouteTask extends AsyncTask<Void, Void, Void> {
    private Activity activity;
    private String host;
    private ArrayList<TracerouteHop> hops;
    private float lastLatency;
    private TracerouteListener listener;
    private int maxHops;
    /**
     * The Handler binds to the looper of the thread that constructs the task; timeouts are posted
     * there.
     */
    private Handler handler;
    private Process pingProcess;
    private boolean reachedDestination;
    private String resolvedIp;
    private int timeoutMs;
    private Runnable timeoutRunnable;

    public interface TracerouteListener {
        void onTracerouteFinish(String str, boolean z, ArrayList<TracerouteHop> arrayList);
    }

    public class TracerouteHop implements Serializable {
        private static final long serialVersionUID = 1034744411998219581L;
        private boolean estimated;
        private String host;
        private float latency;

        public TracerouteHop(String str, float f, boolean z) {
            this.host = str;
            this.latency = f;
            this.estimated = z;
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
        new TracerouteTask(activity, host, maxHops, timeoutMs, tracerouteListener).execute(new Void[0]);
    }

    public TracerouteTask(Activity activity, String host, int maxHops, int timeoutMs, TracerouteListener tracerouteListener) {
        this.activity = activity;
        this.host = host;
        this.maxHops = maxHops;
        this.timeoutMs = timeoutMs;
        this.reachedDestination = false;
        this.listener = tracerouteListener;
        this.hops = new ArrayList<>();
        this.handler = new Handler();
    }

    // Sends a single ping with the TTL set to the hop number
    @SuppressLint("NewApi")
    private String runPing(String str, int i) throws Exception {
        // Rejects blank hosts and hosts starting with "-", so the host can never be read as a ping
        // option.
        if (str == null || str.trim().isEmpty() || str.trim().startsWith("-")) {
            throw new IllegalArgumentException();
        }
        String[] command = {"ping", "-c", "1", "-t", String.valueOf(i), str.trim()};
        long nanoTime = System.nanoTime();
        this.lastLatency = 0.0f;
        this.pingProcess = Runtime.getRuntime().exec(command);
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(this.pingProcess.getInputStream()));
        String str2 = "";
        while (true) {
            String readLine = bufferedReader.readLine();
            if (readLine == null) {
                break;
            }
            // Latency is the time in milliseconds from process start to a "From"/"from" line. A
            // later matching line overwrites an earlier one; 12,500,000 ns gives 12.5.
            str2 = str2 + readLine + "\n";
            if (readLine.contains("From") || readLine.contains("from")) {
                this.lastLatency = ((float) (System.nanoTime() - nanoTime)) / 1000000.0f;
            }
        }
        this.pingProcess.destroy();
        this.pingProcess = null;
        if (str2.equals("")) {
            throw new IllegalArgumentException();
        }
        // The first hop's output header carries the resolved address. Later hops ping that address
        // and compare hop hosts against it.
        if (i == 1) {
            this.resolvedIp = parseIp(str2);
        }
        return str2;
    }

    /**
     * Skips the 5 characters of "From ". It returns the text in parentheses if present, otherwise
     * the text up to the first ":" or space on that line. Without "From", it returns the first
     * parenthesised text.
     */
    private String parseHost(String str) {
        String substring;
        if (str.contains("From")) {
            String substring2 = str.substring(str.indexOf("From") + 5);
            if (substring2.contains("(")) {
                substring = substring2.substring(substring2.indexOf("(") + 1, substring2.indexOf(")"));
            } else {
                substring = substring2.substring(0, substring2.indexOf("\n"));
                substring = substring.substring(0, substring.contains(":") ? substring.indexOf(":") : substring.indexOf(" "));
            }
        } else {
            substring = str.substring(str.indexOf("(") + 1, str.indexOf(")"));
        }
        return substring;
    }

    private String parseIp(String str) {
        return str.contains("PING") ? str.substring(str.indexOf("(") + 1, str.indexOf(")")) : "";
    }

    /**
     * Skips the 5 characters of "time="; "time=12.3 ms" yields "12.3". Returns an empty string
     * when the field is missing.
     */
    private String parseLatency(String str) {
        if (!str.contains("time=")) {
            return "";
        }
        String substring = str.substring(str.indexOf("time=") + 5);
        return substring.substring(0, substring.indexOf(" "));
    }

    @Override
    protected Void doInBackground(Void... voidArr) {
        int i = 0;
        while (true) {
            if (i >= this.maxHops || isCancelled() || !isNetworkAvailable()) {
                break;
            }
            i++;
            try {
                // The timeout runnable is created once and reposted for every hop.
                if (this.timeoutRunnable == null) {
                    this.timeoutRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Cancelling routes the result to onCancelled. Destroying the process
                            // unblocks the readLine loop in runPing.
                            TracerouteTask.this.cancel(true);
                            try {
                                if (TracerouteTask.this.pingProcess != null) {
                                    TracerouteTask.this.pingProcess.destroy();
                                }
                            } catch (Exception unused) {
                            }
                        }
                    };
                }
                this.handler.postDelayed(this.timeoutRunnable, this.timeoutMs);
                String runPing = runPing((this.resolvedIp == null || this.resolvedIp.length() == 0) ? this.host : this.resolvedIp, i);
                String parseHost = parseHost(runPing);
                TracerouteHop tracerouteHop = (!runPing.contains("100%") || runPing.contains("exceed")) ? new TracerouteHop(parseHost, i == this.maxHops && runPing.contains("time=") ? Float.parseFloat(parseLatency(runPing)) : this.lastLatency, true) : new TracerouteHop(parseHost, this.lastLatency, false);
                this.hops.add(tracerouteHop);
                // Matching the destination sets i to maxHops, which ends the loop after this hop.
                if (parseHost.equals(this.resolvedIp)) {
                    this.reachedDestination = true;
                    i = this.maxHops;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // Clears this hop's timeout, so it cannot cancel the next hop.
            this.handler.removeCallbacks(this.timeoutRunnable);
        }
        return null;
    }

    public boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) this.activity.getSystemService("connectivity")).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * A cancelled run, including a timeout, still reports the hops collected so far.
     */
    @Override
    protected void onCancelled(Void r4) {
        TracerouteListener tracerouteListener = this.listener;
        if (tracerouteListener != null) {
            tracerouteListener.onTracerouteFinish(this.host, this.reachedDestination, this.hops);
        }
        super.onCancelled(r4);
    }

    @Override
    protected void onPostExecute(Void r4) {
        TracerouteListener tracerouteListener = this.listener;
        if (tracerouteListener != null) {
            tracerouteListener.onTracerouteFinish(this.host, this.reachedDestination, this.hops);
        }
        super.onPostExecute(r4);
    }
}
