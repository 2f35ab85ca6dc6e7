/*
 * Shows a video frame thumbnail in a card that follows the seek bar thumb. setUri or setUrl must
 * be called first. They point the MediaMetadataRetriever at the video and read its duration.
 * showFrameAt then combines that duration with a percentage to get a frame time and a card
 * position.
 */
package org.renmelix.videoplayer.exoplayerview.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import java.util.HashMap;

import org.renmelix.videoplayer.exoplayerview.ui.ExoVideoPlaybackControlView;

import syncmedia.hdplayer.videoplayer.R;

public class SeekBarPreview extends LinearLayout {

    public CardView thumbCard;
    public ImageView thumbImage;
    private MediaMetadataRetriever retriever;
    private int duration;
    private View rootView;

    public SeekBarPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public SeekBarPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SeekBarPreview(Context context) {
        super(context);
        initViews();
    }

    @SuppressLint("WrongConstant")
    private void initViews() {
        LayoutInflater layoutInflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attach set to true, so the layout's views become children of this
        // LinearLayout.
        rootView = layoutInflater.inflate(R.layout.seekbarpreview_layout, this, true);
        thumbImage = rootView.findViewById(R.id.imageView);
        thumbCard = rootView.findViewById(R.id.card);
        retriever = new MediaMetadataRetriever();
        thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Expects percent from 0 to 100; e.g. a 60000 ms video at 50 gives 60000 * 50 * 10 = 30000000
     * microseconds, the 30 second mark.
     */
    public void showFrameAt(int percent) {
        // duration is in milliseconds, the frame time in microseconds
        thumbImage.setImageBitmap(retriever.getFrameAtTime(duration * percent * 10L));

        // Card x is the thumb centre of the seek bar held statically by
        // ExoVideoPlaybackControlView, minus that percentage of the image width; e.g. 50 percent
        // of a 200 px image puts it 100 px left of the thumb centre.
        thumbCard.setX(ExoVideoPlaybackControlView.seekBar.getThumb().getBounds().centerX() - (percent * thumbImage.getWidth()) / 100);


    }

    public void setUri(Uri uri) {
        retriever.setDataSource(getContext(), uri);
        String timeString =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // A missing duration leaves 0, so every later showFrameAt asks for the frame at time 0.
        duration = (timeString != null) ? Integer.valueOf(timeString) : 0;
    }

    public void setUrl(String url) {
        // The empty map means the URL is opened with no extra request headers.
        retriever.setDataSource(url, new HashMap<>());
        String timeString =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        duration = (timeString != null) ? Integer.valueOf(timeString) : 0;
    }
}
