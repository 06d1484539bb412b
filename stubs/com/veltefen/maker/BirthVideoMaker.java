// Stands in for the app's native video encoder (com.veltefen.maker.BirthVideoMaker): runs Debian's ffmpeg.
package com.veltefen.maker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BirthVideoMaker {
    /** args[0] is a program name, the rest are ffmpeg's arguments; waits for ffmpeg and prints its output if it fails. */
    public void makeBirthVid(String[] args) {
        List<String> command = new ArrayList<String>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(args).subList(1, args.length));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                in.transferTo(output);
            }
            if (process.waitFor() != 0) {
                System.err.println("ffmpeg failed: " + command + "\n" + output);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
