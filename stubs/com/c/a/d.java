// Stands in for the shrunk audio helper com.c.a.d: the audio file extensions the device-audio list accepts.
package com.c.a;

public class d {
    public static String[] b() {
        return new String[]{"mp3", "wav", "m4a", "aac", "ogg", "flac", "amr"};
    }
}
