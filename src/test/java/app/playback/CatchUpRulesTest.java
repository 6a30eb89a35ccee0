/*
 * Checks how CatchUpPlaylistParser trims an HLS playlist to the range from playBegin to playEnd.
 * segments() parses the text through the parser's factory and lists the addresses of the segments
 * that are kept, in playlist order.
 */
package app.playback;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class CatchUpRulesTest {
    /** Segments 0 to 3 of 10 s each from 1735761600 (2025-01-01T20:00:00Z). */
    static final String PLAYLIST = "src/test/resources/provider/dvr/ch1/index.m3u8";

    static String segments(String begin, String end, String playlist) throws Exception {
        CatchUpPlaylistParser parser = new CatchUpPlaylistParser();
        parser.playBegin = begin;
        parser.playEnd = end;
        // The base address only resolves relative names; parse reads the given bytes, not the
        // network.
        HlsMediaPlaylist parsed = (HlsMediaPlaylist) parser.createPlaylistParser()
                .parse(Uri.parse("http://media1.streamhost.example/dvr/ch1/index.m3u8"), new ByteArrayInputStream(playlist.getBytes()));
        StringBuilder urls = new StringBuilder();
        // Segment URLs are listed as written in the playlist, so they appear as relative names
        // such as s0.ts.
        for (HlsMediaPlaylist.Segment segment : parsed.segments) urls.append(segment.url).append(' ');
        return urls.toString().trim();
    }

    @Test
    public void timeRangeKeepsTheSegmentsThatOverlapIt() throws Exception {
        String playlist = Files.readString(Paths.get(PLAYLIST));
        // A range from 5 to 15 s after the start: s0 covers 0–10 and s1 covers 10–20, so both
        // overlap, while s2 starts at 20 and is dropped.
        assertEquals("s0.ts s1.ts", segments("1735761605", "1735761615", playlist));
        // A range from 30 to 100 s: only s3 (30–40) overlaps, and an end beyond the playlist still
        // keeps it.
        assertEquals("s3.ts", segments("1735761630", "1735761700", playlist));
        // With no range, every segment is kept.
        assertEquals("s0.ts s1.ts s2.ts s3.ts", segments(null, null, playlist));
        // without a date the segments' times are not known: all stay
        assertEquals("s0.ts s1.ts s2.ts s3.ts", segments("1735761605", "1735761615", playlist.replaceAll("#EXT-X-PROGRAM-DATE-TIME.*\n", "")));
    }
}
