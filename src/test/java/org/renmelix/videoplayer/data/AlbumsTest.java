/*
 * Checks the video adapter's title filter, that a thumbnail loaded before a filter does not land
 * on the video a row shows after it, AlbumsHelper's .nomedia calls and AlbumSettings' parcelling,
 * all under Robolectric. The filter helper starts a filter and waits for its result to be
 * published on the main looper. The thumbnail test holds AsyncTask work on a paused executor so it
 * can rebind a row before the earlier load completes.
 */
package org.renmelix.videoplayer.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.renmelix.videoplayer.data.sort.SortingMode;
import org.renmelix.videoplayer.data.sort.SortingOrder;
import org.renmelix.videoplayer.syncmedia_adapters.VideosListAdapternew;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import syncmedia.hdplayer.videoplayer.R;

/** The video list filter, AlbumsHelper's hiding calls and AlbumSettings' parcelling. */
@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {

    /**
     * Holds the folders and thumbnail paths; removed after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void filterNarrowsFromShownListAndWidensFromAll() throws Exception {
        // Only titles are set; matching is case-insensitive, so "BEACH" finds both beach videos.
        ArrayList<Media> videos = new ArrayList<>();
        for (String title : new String[]{"Beach day", "beach night", "Clip"}) {
            Media media = new Media();
            media.setTitle(title);
            videos.add(media);
        }
        VideosListAdapternew adapter = new VideosListAdapternew(RuntimeEnvironment.getApplication(), false, videos,
                null);
        assertEquals(2, filter(adapter, "BEACH"));
        // Narrows the two shown results to 1 ("beach night"); then "beach", a shorter query,
        // searches all three videos again and finds 2.
        assertEquals(1, filter(adapter, "beach n"));
        assertEquals(2, filter(adapter, "beach")); // shorter: searches every video again
        // An empty query restores all three videos.
        assertEquals(3, filter(adapter, ""));
        assertEquals(1, filter(adapter, "clip"));
        assertEquals(2, filter(adapter, "beach")); // another query, not shorter: every video again
    }

    @Test
    public void thumbnailLoadedBeforeFilterStaysOffTheRowsNewVideo() throws Exception {
        // A themed context, so the row layout can be inflated.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        ArrayList<Media> videos = new ArrayList<>();
        for (String title : new String[]{"Beach", "Clip"}) {
            Media media = new Media();
            media.setTitle(title);
            media.setPath(new File(tmp.getRoot(), title + ".mp4").getPath());
            videos.add(media);
        }
        // A 4x4 bitmap set as Clip's thumbnail, checked later by identity.
        Bitmap clipThumbnail = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        videos.get(1).setThumbnail(clipThumbnail);
        RecyclerView.Adapter adapter = new VideosListAdapternew(context, false, videos, null);
        PausedExecutorService loaders = new PausedExecutorService();
        // AsyncTasks now wait in loaders until runAll, so Beach's thumbnail load is still pending
        // when the row is rebound to Clip.
        ShadowPausedAsyncTask.overrideExecutor(loaders);
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(context), 0);
        adapter.bindViewHolder(row, 0); // Beach: its thumbnail starts loading
        filter((VideosListAdapternew) adapter, "clip");
        adapter.bindViewHolder(row, 0); // the same row shows Clip now
        // Beach's load finishes only after the rebind; the row must still show Clip's bitmap, not
        // Beach's result.
        loaders.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView image = row.itemView.findViewById(R.id.vli_video_iv);
        assertNotNull(image.getDrawable());
        assertSame(clipThumbnail, ((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    @Test
    public void noMediaFileAndHiddenListHideAndUnhideFolders() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File folder = tmp.newFolder("Movies");
        File noMedia = new File(folder, ".nomedia");
        // The hidden list starts empty in a fresh test.
        assertTrue(AlbumsHelper.getNoMediaFolders().isEmpty());

        AlbumsHelper.createNoMediaFile(folder.getAbsolutePath(), context);
        assertTrue(noMedia.isFile());
        AlbumsHelper.setNoMediaFolders(new ArrayList<>(Collections.singletonList(folder.getAbsolutePath())));
        assertEquals(Collections.singletonList(folder.getAbsolutePath()), AlbumsHelper.getNoMediaFolders());

        AlbumsHelper.deleteNoMediaFile(folder.getAbsolutePath(), context);
        assertFalse(noMedia.exists());
        // Deleting a .nomedia file that is already gone must not throw.
        AlbumsHelper.deleteNoMediaFile(folder.getAbsolutePath(), context); // already gone
        AlbumsHelper.setNoMediaFolders(new ArrayList<String>());
        assertTrue(AlbumsHelper.getNoMediaFolders().isEmpty());

        // The target folder does not exist; the call must not throw.
        AlbumsHelper.createNoMediaFile(new File(folder, "gone").getAbsolutePath(), context); // no folder: no error
    }

    @Test
    public void albumSettingsSurviveParcelling() {
        // Given 0 and 1 after the mode, the copy reads back ascending order and includeHidden
        // true.
        AlbumSettings settings = new AlbumSettings("Trips", SortingMode.SIZE.getValue(), 0, 1);
        AlbumSettings copy = parcelled(settings);
        assertEquals("Trips", copy.name);
        assertEquals(SortingMode.SIZE, copy.getSortingMode());
        assertEquals(SortingOrder.ASCENDING, copy.getSortingOrder());
        assertTrue(copy.includeHidden);
        assertEquals(settings.filterMode, copy.filterMode);

        settings = AlbumSettings.createDefault();
        // A null filterMode must come back as null, not a default.
        settings.filterMode = null;
        copy = parcelled(settings);
        assertNull(copy.name);
        assertEquals(SortingMode.DATE, copy.getSortingMode());
        assertEquals(SortingOrder.DESCENDING, copy.getSortingOrder());
        assertFalse(copy.includeHidden);
        assertNull(copy.filterMode);
    }

    private static AlbumSettings parcelled(AlbumSettings settings) {
        Parcel parcel = Parcel.obtain();
        settings.writeToParcel(parcel, 0);
        // Rewinds to 0 so CREATOR reads from the start of what was written.
        parcel.setDataPosition(0);
        AlbumSettings copy = AlbumSettings.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** Filters on the filter's own thread, publishes on the main looper; the adapter's new count. */
    private static int filter(VideosListAdapternew adapter, String query) throws InterruptedException {
        // -1 means not yet finished; the listener sets the count on the main looper. The loop
        // waits up to 500 rounds of 10 ms, about 5 s, and then returns the adapter's own item
        // count.
        AtomicInteger count = new AtomicInteger(-1);
        adapter.getFilter().filter(query, count::set);
        for (int i = 0; i < 500 && count.get() < 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return adapter.getItemCount();
    }
}
