package app.metadata;

import com.tordevan.audioglowfs.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Holds the fixed list of intent sources and a list of their preference keys in the same order.
 */
public final class SourceRegistry {
    public static final List<IntentSource> sources;

    // One preference key per source, in the order of sources.
    public static final ArrayList<String> sourceKeys;

    public SourceRegistry() {
    }

    static {
        // The order of this list fixes the order of sourceKeys, so reordering, inserting or
        // removing an entry moves every later key's index with it. Scrobbler sources come first.
        // Each source's constructor decides which actions it listens for.
        sources = CollectionsKt.listOf(new IntentSource[]{new LastFmSource(new String[]{"fm.last.android.metachanged", "fm.last.android.playstatechanged"}), new ScrobbleDroidSource(new String[]{"net.jjc1138.android.scrobbler.action.MUSIC_STATUS"}), new SimpleLastFmScrobblerSource(new String[]{"com.adam.aslfms.notify.playstatechanged"}), new IntentSource("SamsungMusic", R.string.mdSource_SamsungMusic, false, "com.sec.android.app.music.metachanged", "com.samsung.sec.android.MusicPlayer.metachanged"), new IntentSource.GuardedSource("HTCMusic", R.string.mdSource_HTC, 0, HtcFilter.INSTANCE, "com.htc.music.metachanged", "com.htc.music.playstatechanged"), new IntentSource("SonyMusic", R.string.mdSource_SonyMusic, false, "com.sonyericsson.music.metachanged"), new IntentSource.FilteredSource("LGMusic", R.string.mdSource_LG, false, "com.lge.music.metachanged", "com.lge.music.playstatechanged", LgFilter.INSTANCE), new IntentSource.FilteredSource("AmazonMusic", R.string.mdSource_AmazonMusic, true, "com.amazon.mp3.metachanged", "com.amazon.mp3.playstatechanged", AmazonFilter.INSTANCE), new PowerampSource(new String[]{"com.maxmpz.audioplayer.TRACK_CHANGED"}), new ApolloSource(new String[]{"com.andrew.apollo.metachanged", "com.andrew.apollo.playstatechanged", "com.andrew.apollo.play.metachanged", "com.andrew.apollo.play.playstatechanged"}), new IntentSource.GuardedSource("PlayerPro", R.string.mdSource_PlayerPro, 0, PlayerProFilter.INSTANCE, "com.tbig.playerpro.metachanged", "com.tbig.playerpro.playstatechanged"), new XiiaLiveSource(new String[]{"com.vblast.xiialive.metachanged", "com.vblast.xiialive.playstatechanged"}), new SubSonicSource(), new DSubSource(), new SpotifySource(new String[]{"com.spotify.mobile.android.playbackstatechanged", "com.spotify.music.playbackstatechanged"}), new WalkmanSource(new String[]{"com.sonyericsson.metadatacleanup.intent.action.METADATA_CHANGED", "com.sonyericsson.music.getmusicinfoextension.METADATA_CLEANUP"}), new IntentSource.GuardedSource("Rdio", R.string.mdSource_Rdio, 0, RdioFilter.INSTANCE, "com.rdio.android.playstatechanged"), new IntentSource("Winamp", R.string.mdSource_Winamp, false, "com.nullsoft.winamp.metachanged", "com.nullsoft.winamp.playstatechanged"), new IntentSource("MIUI", R.string.mdSource_MIUI, false, "com.miui.player.metachanged"), new IntentSource("RealPlayer", R.string.mdSource_RealPlayer, false, "com.real.IMP.metachanged", "com.real.IMP.playstatechanged"), new IntentSource.FilteredSource("Rhapsody", R.string.mdSource_Rhapsody, true, "com.rhapsody.metachanged", "com.rhapsody.playstatechanged", RhapsodyFilter.INSTANCE)});
        ArrayList<String> keys = new ArrayList<>(sources.size());
        Iterator<IntentSource> iterator = sources.iterator();

        // Exactly one key is added per source in iteration order, so index i of sourceKeys
        // belongs to index i of sources.
        while (iterator.hasNext()) {
            IntentSource source = iterator.next();
            keys.add(MetaSourceUtilKt.sourceKey(source));
        }

        sourceKeys = keys;
    }
}
