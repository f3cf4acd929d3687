package com.zaldalin.waterapp;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runs the tips server stand-in from stubs/ on the address that the app's setting names. */
public final class TipsServer {
    /** The stand-in's own data file of three tips. */
    public static final String THREE_TIPS = "stubs/tips_server/tips.json";
    private final Process process;

    private TipsServer(Process process) {
        this.process = process;
    }

    /** Starts the stand-in serving the given tips file and waits until it takes connections. */
    public static TipsServer start(String tipsFile, String... options) throws Exception {
        // Needs python3 on the path and the project root as working directory, since the paths are
        // relative.
        List<String> command = new ArrayList<String>(Arrays.asList("python3", "stubs/tips_server/tips_server.py", "--tips", tipsFile));
        command.addAll(Arrays.asList(options));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File("target/tips_server.log")).start();
        // Polls port 8765 up to 100 times, 50 ms apart, about 5 seconds.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", 8765)) {
                // The probe socket is closed at once; a connection only proves the server is
                // listening.
                return new TipsServer(process);
            } catch (IOException notYet) {
                Thread.sleep(50);
            }
        }
        // The process is ended before throwing so it does not outlive the failed start.
        process.destroy();
        throw new IllegalStateException("tips server did not start");
    }

    public void stop() throws InterruptedException {
        process.destroy();
        // Waiting for exit frees the port before the next start.
        process.waitFor();
    }
}
