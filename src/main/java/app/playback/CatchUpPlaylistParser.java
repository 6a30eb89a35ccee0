/*
 * Supplies ExoPlayer with HLS playlist parsers that filter the playlist text before Glide-free
 * standard parsing: each parser reads the whole stream, keepRange rewrites it, and
 * HlsPlaylistParser reads the result. playBegin and playEnd must be set before the parsers run.
 */
package app.playback;

import android.text.TextUtils;

import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParserFactory;
import com.google.android.exoplayer2.upstream.ParsingLoadable;
import com.google.android.exoplayer2.util.Util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The HLS playlist parsers of a catch-up programme: a media playlist keeps only the segments that
 * overlap the programme's time range, playBegin to playEnd (seconds since 1970, from the guide
 * item). A segment is its lines up to its URI; its time comes from the last
 * #EXT-X-PROGRAM-DATE-TIME and the #EXTINF durations since. Without a range, or before the first
 * date, segments are kept.
 */
public class CatchUpPlaylistParser implements HlsPlaylistParserFactory {
    /**
     * These are decimal seconds as strings; empty or null means no bound on that side.
     */
    public String playBegin, playEnd;

    @Override
    public ParsingLoadable.Parser<HlsPlaylist> createPlaylistParser() {
        // With no multivariant playlist and no earlier media playlist, the empty one is used.
        return createPlaylistParser(HlsMultivariantPlaylist.EMPTY, null);
    }

    @Override
    public ParsingLoadable.Parser<HlsPlaylist> createPlaylistParser(HlsMultivariantPlaylist multivariantPlaylist,
                                                                    HlsMediaPlaylist previousMediaPlaylist) {
        HlsPlaylistParser parser = new HlsPlaylistParser(multivariantPlaylist, previousMediaPlaylist);
        // The whole playlist is read into memory before ExoPlayer's parser sees it.
        return (uri, in) -> parser.parse(uri, new ByteArrayInputStream(keepRange(in)));
    }

    /** The playlist's text without the segments outside the time range. */
    public byte[] keepRange(InputStream in) throws IOException {
        // Seconds become milliseconds: "100" gives 100000; a missing bound becomes the extreme
        // long value, so no segment fails that side.
        long begin = TextUtils.isEmpty(playBegin) ? Long.MIN_VALUE : Long.parseLong(playBegin) * 1000;
        long end = TextUtils.isEmpty(playEnd) ? Long.MAX_VALUE : Long.parseLong(playEnd) * 1000;
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        StringBuilder out = new StringBuilder(), segment = new StringBuilder();
        boolean inSegments = false;
        long time = -1, durationMs = 0;
        for (String line; (line = reader.readLine()) != null; ) {
            if (line.startsWith("#EXT-X-PROGRAM-DATE-TIME:")) {
                time = Util.parseXsDateTime(line.substring(line.indexOf(':') + 1));
            } else if (line.startsWith("#EXTINF:")) {
                inSegments = true;
                // Takes the number after the 8-character "#EXTINF:" up to the comma:
                // "#EXTINF:6.006," gives 6006 ms.
                durationMs = (long) (Double.parseDouble(line.substring(8).split(",")[0]) * 1000);
            }
            // Header lines before the first #EXTINF, including a date line there, are copied
            // unchanged, and so is #EXT-X-ENDLIST.
            if (!inSegments || line.startsWith("#EXT-X-ENDLIST")) {
                out.append(line).append('\n');
                continue;
            }
            segment.append(line).append('\n');
            if (!line.isEmpty() && !line.startsWith("#")) {
                // Overlap is strict on both sides. With begin 100000, end 120000 and 10000 ms
                // segments at 90000, 100000 and 120000: the first ends exactly at begin and is
                // dropped, the second is kept, and the third starts at end and is dropped.
                if (time < 0 || (time < end && time + durationMs > begin)) out.append(segment);
                // Without a date, time stays -1 and is not advanced, so every segment is kept. Tag
                // lines after the last URI, other than #EXT-X-ENDLIST, stay in the buffer and are
                // not written.
                if (time >= 0) time += durationMs;
                segment.setLength(0);
            }
        }
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }
}
