/*
 * Shows a list of track entries in a RecyclerView, giving odd rows a dark style and even rows a
 * light style, with colors taken from theme attributes. The constructor resolves those colors,
 * queues asynchronous loads of the play and pause icons and a no-cover placeholder, then builds
 * arr, a list of TrackDO rows parallel to the Tracks list. notifyDataSetChange rebuilds arr on a
 * background thread and then refreshes the view on the main thread. Binding reads both lists by
 * position, and a row's play button sends a message through WhatIsSongFragment and records that
 * row in PlayerService.anotherId, so that row shows a pause icon.
 */
package vellavio.ru.relaxfm.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import vellavio.ru.relaxfm.MyApplication;
import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.config.StaticValues;
import vellavio.ru.relaxfm.fragment.WhatIsSongFragment;
import vellavio.ru.relaxfm.model.searchBroadcast.Tracks;
import vellavio.ru.relaxfm.model.title.Cover;
import vellavio.ru.relaxfm.model.title.Short;
import vellavio.ru.relaxfm.service.PlayerService;

import java.util.ArrayList;

public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.ViewHolder> {
    Context context;
    /**
     * Source list; getItemCount uses its size, so while a rebuild runs it can hold more entries
     * than arr.
     */
    ArrayList<Tracks> trackses;
    /**
     * One TrackDO per entry of trackses, in the same index order, so position n in one list
     * matches position n in the other.
     */
    private ArrayList<TrackDO> arr;
    /**
     * Holders for the resolved theme attributes; after construction only their data values are
     * read.
     */
    private final TypedValue t1, t2, t3, t4;
    private final int backgroundDark, backgroundLight, textDark, textLight;
    private final LayoutInflater inflater;

    public SearchHistoryAdapter(ArrayList<Tracks> trackses, Context context) {
        this.trackses = trackses;
        this.context = context;
        t1 = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.historyCellDarkBackground, t1, true);

        t2 = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.historyCellLightBackground, t2, true);

        t3 = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.historyCellDarkTextColor, t3, true);

        t4 = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.historyCellLightTextColor, t4, true);

        backgroundDark = t1.data;
        backgroundLight = t2.data;
        // The dark-cell text color goes into textLight and the light-cell text color into
        // textDark, so odd rows pair backgroundDark with textLight and even rows pair
        // backgroundLight with textDark.
        textLight = t3.data;
        textDark = t4.data;

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int id = context.getResources().getIdentifier(ConfigClass.AppName + "_history_dark_pause", "drawable", context.getPackageName());
        Glide.with(context).load(id).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        boolean _destroyed = false;
        // isDestroyed is only queried on API 17 and later; earlier versions count as not
        // destroyed. The cast sits outside the try, so on those versions context must be an
        // Activity or the constructor throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            _destroyed = ((Activity) context).isDestroyed();
        }
        try {
            // Copied into a final local so the lambda can capture it; the destroyed state is taken
            // at construction, not when the posted runnable runs.
            boolean finalDestroyed = _destroyed;
            // These bitmaps load asynchronously on the main looper and stay null until each load
            // completes. Rows bound earlier get no icon or placeholder cover until each load
            // rebinds them.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (context != null && !finalDestroyed) {
                    Glide.with(context).asBitmap().load(R.drawable.avtoradio_history_dark_pause).into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            avtoradio_history_dark_pause = resource;
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
                    Glide.with(context).asBitmap().load(R.drawable.avtoradio_history_dark_play).into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            avtoradio_history_dark_play = resource;
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
                    Glide.with(context).asBitmap().load(R.drawable.avtoradio_history_light_pause).into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            avtoradio_history_light_pause = resource;
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
                    Glide.with(context).asBitmap().load(R.drawable.avtoradio_history_light_play).into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            avtoradio_history_light_play = resource;
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
                    Glide.with(context).asBitmap().load(R.drawable.avtoradio_nocover_track).into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            nocover = resource;
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
                }
            });
        } catch (Exception e) {
            // Only exceptions raised while posting are caught here; failures inside the runnable
            // happen later on the main looper, outside this try.
            e.printStackTrace();
        }

        // Runs on the calling thread, so the constructor blocks until every cover has been fetched
        // or has failed.
        processData(trackses, context);
    }

    /**
     * Icons for dark (odd) and light (even) rows; each stays null until its load in the
     * constructor completes.
     */
    private Bitmap avtoradio_history_dark_pause, avtoradio_history_dark_play, avtoradio_history_light_pause, avtoradio_history_light_play;
    private Bitmap nocover;

    // Builds the display list; cover images are fetched synchronously.
    private void processData(ArrayList<Tracks> trackses, Context context) {
        // A new empty list replaces the old one before rebuilding. Rows bound while a rebuild is
        // running find arr shorter than trackses and return early at the arr.get call. The rows
        // are built in a list of this call's own, which becomes arr only when complete and only
        // while its trackses is still the adapter's, so overlapping rebuilds never add to one
        // list nor leave an older answer in place.
        arr = new ArrayList<>();
        if (trackses == null) {
            return;
        }
        ArrayList<TrackDO> list = new ArrayList<>();
        for (Tracks item : trackses) {
            // A null shorting, Boolean false, an empty string or the string "false" all mean there
            // is no detail object, so the row keeps only the artist and title strings.
            if (item.getShorting() == null || item.getShorting().equals(false) || item.getShorting().equals("") || item.getShorting().equals("false")) {
                list.add(new TrackDO(item.getTitleExecutor(), item.getTitleTrack()));
            } else {
                // StaticValues.getObject turns the shorting value into a Short.
                Short shorting = (Short) StaticValues.getObject(item.getShorting(), Short.class);
                Bitmap bitmap = null;
                // A failed cover parse or fetch leaves bitmap null, but the row is still added so
                // that indices stay aligned with trackses.
                try {
                    Cover cover = (Cover) StaticValues.getObject(shorting.getCover(), Cover.class);
                    // submit(150, 150).get() blocks this thread until Glide delivers a 150 by 150
                    // bitmap, which is why notifyDataSetChange runs processData on its own thread.
                    bitmap = Glide.with(context).asBitmap().load(cover.getCover150()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).submit(150, 150).get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                list.add(new TrackDO(shorting, bitmap));
            }
        }
        if (trackses == this.trackses) {
            arr = list;
        }
    }

    /**
     * trackses is replaced at once, so getItemCount reports the new size before arr is rebuilt.
     * Each call starts its own thread, and notifyDataSetChanged is posted to the main looper only
     * after that thread's rebuild ends.
     */
    public void notifyDataSetChange(ArrayList<Tracks> trackses) {
        this.trackses = trackses;

        new Thread(() -> {
            processData(trackses, context);
            new Handler(Looper.getMainLooper()).post(() -> {
                notifyDataSetChanged();
            });
        }).start();
    }

    @NonNull
    @Override
    public SearchHistoryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_whatissong, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchHistoryAdapter.ViewHolder holder, final int position) {
        try {
            // The humor build resets all three typefaces to the default first; the title-font
            // check below may then override artist and track.
            if (ConfigClass.AppName.equals("humor")) {
                holder.artist.setTypeface(Typeface.DEFAULT);
                holder.track.setTypeface(Typeface.DEFAULT);
                holder.time_history.setTypeface(Typeface.DEFAULT);
            }
            // When the bold title font is available, artist gets the regular face and track the
            // bold one.
            if (MyApplication.getTitleFontBold(context.getAssets()) != null) {
                holder.artist.setTypeface(MyApplication.getTitleFontRegular(context.getAssets()), Typeface.NORMAL);
                holder.track.setTypeface(MyApplication.getTitleFontBold(context.getAssets()), Typeface.BOLD);
            }
            // Odd positions such as 1, 3 and 5 take the dark style; 0 and other even positions
            // take the light style. For example, position 3 gives a dark background with
            // textLight.
            if (position % 2 != 0 && position != 0) {
                holder.main_layout.setBackgroundColor(backgroundDark);
                holder.artist.setTextColor(textLight);
                holder.time_history.setTextColor(textLight);
                holder.track.setTextColor(textLight);
                // Only the row whose position equals anotherId shows pause; every other row shows
                // play.
                if (PlayerService.anotherId ==
                        position) {
                    holder.play_pause_button.setImageBitmap(avtoradio_history_dark_pause);
                } else {
                    holder.play_pause_button.setImageBitmap(avtoradio_history_dark_play);
                }
            } else {
                holder.main_layout.setBackgroundColor(backgroundLight);
                holder.artist.setTextColor(textDark);
                holder.time_history.setTextColor(textDark);
                holder.track.setTextColor(textDark);
                holder.play_pause_button.setImageBitmap(avtoradio_history_light_play);
                if (PlayerService.anotherId ==
                        position) {
                    holder.play_pause_button.setImageBitmap(avtoradio_history_light_pause);
                } else {
                    holder.play_pause_button.setImageBitmap(avtoradio_history_light_play);
                }
            }
            Tracks tracks = trackses.get(position);
            TrackDO tdo;
            try {
                // On an early return the row keeps its new colors and icon, but its text, cover
                // and button still show whatever this recycled holder held before.
                tdo = arr.get(position);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            if (tdo.shorten != null) {
                final Short shorting = tdo.shorten;
                holder.artist.setText(shorting.getTitleExecutorFull());
                holder.track.setText(shorting.getTitleTrack());
                // The button is shown only when the sample is a non-empty string; otherwise it is
                // hidden but still takes up its space.
                if (shorting == null || shorting.getSample() == null
                        || shorting.getSample().equals("")) {
                    holder.play_pause_button.setVisibility(View.INVISIBLE);
                } else {
                    holder.play_pause_button.setVisibility(View.VISIBLE);
                    holder.play_pause_button.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Tapping the active row while isAnotherPlay is set sends what 20 with
                            // no bundle. Any other tap makes this row active and sends what 16
                            // with the row's position and sample.
                            if (WhatIsSongFragment.isAnotherPlay
                                    && PlayerService.anotherId ==
                                    position) {
                                WhatIsSongFragment.sendMessageToService2(
                                        20, 0, null);
                            } else {
                                // Set before sending, so that the refresh below already draws
                                // pause on this row.
                                PlayerService.anotherId =
                                        position;
                                Bundle bundle = new Bundle();
                                bundle.putInt(
                                        "ANOTHER_Id", position);
                                bundle.putString(
                                        "Sample", shorting.getSample());
                                WhatIsSongFragment.sendMessageToService2(
                                        16, 0, bundle);
                            }
                            // Rebinds every row, so the previously active row goes back to its
                            // play icon.
                            notifyDataSetChanged();
                        }
                    });
                }
                // A missing or false cover value shows the placeholder; otherwise tdo.cover is
                // used, which is null when the fetch failed and leaves the cover view without an
                // image.
                if (shorting.getCover() == null || shorting.getCover().equals(false)) {
                    holder.cover.setImageBitmap(nocover);
                } else {
                    holder.cover.setImageBitmap(tdo.cover);
                }
            } else {
                // Plain rows always show the placeholder cover and hide the play button.
                holder.artist.setText(tdo.titleExecutor);
                holder.track.setText(tdo.titleTrack);
                holder.cover.setImageBitmap(nocover);
                holder.play_pause_button.setVisibility(View.INVISIBLE);
            }
        } catch (Throwable e) {
            // Throwable is caught, so any failure in binding is only logged and the row stays
            // partly bound.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return trackses != null ? trackses.size() : 0;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Holds the six views looked up in item_whatissong; main_layout is the view with id
     * player_preview, which carries the row background.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView artist;
        TextView track;
        ImageView play_pause_button;
        TextView time_history;
        ImageView cover;
        LinearLayout main_layout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            artist = (TextView) itemView.findViewById(R.id.artist_history);
            track = (TextView) itemView.findViewById(R.id.track_history);
            play_pause_button = (ImageView) itemView.findViewById(R.id.playPauseButton_history);
            time_history = (TextView) itemView.findViewById(R.id.time_history);
            cover = (ImageView) itemView.findViewById(R.id.cover_history);
            main_layout = (LinearLayout) itemView.findViewById(R.id.player_preview);
        }
    }
}
