/*
 * Shows a numbered chart of tracks in a RecyclerView, one row per ChartItem, with theme colors
 * that alternate between light and dark rows. onBindViewHolder reads the artist, title, cover and
 * sample from each item's shorting. The play button sends start or stop messages to the player
 * through ChartFragment.sendMessageToService. The row shown as playing is the one whose position
 * equals the static PlayerService.anotherId, which a click sets, so the icons depend on state
 * shared with the service. Taps on the cover, artist or track pass the row's shown text to
 * UtilsHelperJava.
 */
package vellavio.ru.relaxfm.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.UtilsHelperJava;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.config.StaticValues;
import vellavio.ru.relaxfm.fragment.ChartFragment;
import vellavio.ru.relaxfm.model.chart.ChartItem;
import vellavio.ru.relaxfm.model.title.Cover;
import vellavio.ru.relaxfm.service.PlayerService;

import java.util.ArrayList;

public class ChartTrackAdapter extends RecyclerView.Adapter<ChartTrackAdapter.ViewHolder> {

    Context context;
    /**
     * Held by reference, not copied, so changes the caller makes to this list appear on the next
     * rebind.
     */
    ArrayList<ChartItem> chartItem;

    /**
     * Receives the play and stop messages meant for the player service.
     */
    ChartFragment chartFragment;


    public ChartTrackAdapter(ArrayList<ChartItem> chartItem, Context context, ChartFragment chartFragment) {
        this.chartItem = chartItem;
        this.context = context;
        this.chartFragment = chartFragment;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so item_chart's layout params apply.
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chart, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {


        // The four theme colors are resolved again on every bind from the context's current theme,
        // and each TypedValue's data holds the resolved color.
        TypedValue t1 = new TypedValue();
        this.context.getTheme().resolveAttribute(R.attr.historyCellDarkBackground, t1, true);
        TypedValue t2 = new TypedValue();
        this.context.getTheme().resolveAttribute(R.attr.historyCellLightBackground, t2, true);
        TypedValue t3 = new TypedValue();
        this.context.getTheme().resolveAttribute(R.attr.historyCellDarkTextColor, t3, true);
        TypedValue t4 = new TypedValue();
        this.context.getTheme().resolveAttribute(R.attr.historyCellLightTextColor, t4, true);
        int backgroundDark = t1.data;
        int backgroundLight = t2.data;
        int textLight = t3.data;
        int textDark = t4.data;


        // Only the humor app name swaps these fonts for the default typeface; every other name
        // keeps the layout's fonts.
        if (ConfigClass.AppName.equals("humor")) {
            holder.artist.setTypeface(Typeface.DEFAULT);
            holder.track.setTypeface(Typeface.DEFAULT);
            holder.time_history.setTypeface(Typeface.DEFAULT);
        }
        //SET ICONS PLAY/PAUSE
        if (position % 2 == 0 || position == 0) {
            // Even positions (0, 2, 4) get the light background with dark text, and odd positions
            // the dark background, so position 3 is dark.
            holder.player_preview.setBackgroundColor(backgroundLight);
            holder.artist.setTextColor(textDark);
            holder.track.setTextColor(textDark);
            holder.number.setTextColor(textDark);
            // The pause icon marks the row whose position equals PlayerService.anotherId, and
            // every other row gets play. The drawable is looked up by name, so an AppName of humor
            // on a light row asks for humor_history_dark_play.
            if (PlayerService.anotherId == position) {
                Glide.with(context).load(context.getResources().getIdentifier(ConfigClass.AppName + "_history_dark_pause", "drawable", context.getPackageName())).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(holder.play_pause_button);
            } else {
                Glide.with(context).load(context.getResources().getIdentifier(ConfigClass.AppName + "_history_dark_play", "drawable", context.getPackageName())).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(holder.play_pause_button);
            }
        } else {
            holder.player_preview.setBackgroundColor(backgroundDark);
            holder.artist.setTextColor(textLight);
            holder.track.setTextColor(textLight);
            holder.number.setTextColor(textLight);
            // Dark rows use the _history_light_ icon names, the reverse of the light branch above.
            if (PlayerService.anotherId == position) {
                Glide.with(context).load(context.getResources().getIdentifier(ConfigClass.AppName + "_history_light_pause", "drawable", context.getPackageName())).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(holder.play_pause_button);
            } else {
                Glide.with(context).load(context.getResources().getIdentifier(ConfigClass.AppName + "_history_light_play", "drawable", context.getPackageName())).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(holder.play_pause_button);
            }
        }
        // Ranks are one-based: position 0 shows 1.
        int numberPosition = position + 1;
        // An exception anywhere in this block skips the rest of it, so later fields keep what the
        // recycled holder had. The cover and text listeners below are still set.
        try {


            holder.number.setText(String.valueOf(numberPosition));


            holder.artist.setText(chartItem.get(position).getShorting().getTitleExecutor());
            holder.track.setText(chartItem.get(position).getShorting().getTitleTrack());
            // A null cover, or one equal to Boolean false, falls back to the app's _nocover_track
            // drawable. Any other value is converted by StaticValues.getObject into a Cover, and
            // its 150 size image is loaded.
            if (chartItem.get(position).getShorting().getCover() != null) {
                if (chartItem.get(position).getShorting().getCover() != null && !chartItem.get(position).getShorting().getCover().equals(false)) {
                    Cover cover = (Cover) StaticValues.getObject(chartItem.get(position).getShorting().getCover(), Cover.class);
                    Glide.with(context).load(cover.getCover150()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(holder.cover);
                } else {
                    Glide.with(context).load(context.getResources().getIdentifier(ConfigClass.AppName + "_nocover_track", "drawable", context.getPackageName())).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(holder.cover);
                }
            } else {
                Glide.with(context).load(context.getResources().getIdentifier(ConfigClass.AppName + "_nocover_track", "drawable", context.getPackageName())).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(holder.cover);
            }
            // The play button shows only when the sample is neither the string false nor empty.
            if (chartItem.get(position).getShorting() != null && !chartItem.get(position).getShorting().getSample().equals("false") && !chartItem.get(position).getShorting().getSample().equals("")) {
                holder.play_pause_button.setVisibility(View.VISIBLE);
            } else {
                holder.play_pause_button.setVisibility(View.GONE);
            }

            // The listener uses the position captured at bind time. A tap on the row already
            // playing, while ChartFragment.isAnotherPlay is set, sends MSG_STOP_PLAYER. Any other
            // tap records the row in PlayerService.anotherId, then sends MSG_START_ANOTHER_FILE
            // with the row index and sample. The click does not rebind, so icons change only on
            // the next bind.
            holder.play_pause_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ChartFragment.isAnotherPlay && PlayerService.anotherId == position) {
                        chartFragment.sendMessageToService(StaticValues.MSG_STOP_PLAYER, 0, null);
                    } else {
                        PlayerService.anotherId = position;
                        Bundle args = new Bundle();
                        args.putInt("ANOTHER_Id", position);
                        args.putString("Sample", chartItem.get(position).getShorting().getSample());
                        chartFragment.sendMessageToService(StaticValues.MSG_START_ANOTHER_FILE, 0, args);
                    }

                }
            });

        } catch (Exception e) {

        }

        // These listeners read the text the row currently shows, not the item, so they act on
        // whatever the bind above set.
        holder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilsHelperJava.openYoutubeSearch(context, holder.artist.getText().toString(), holder.track.getText().toString());
            }
        });

        holder.artist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilsHelperJava.copyToClipboard(context, holder.artist.getText().toString(), holder.track.getText().toString());
            }
        });

        holder.track.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilsHelperJava.copyToClipboard(context, holder.artist.getText().toString(), holder.track.getText().toString());
            }
        });


    }


    @Override
    public int getItemCount() {
        // A null list yields an empty chart.
        return chartItem != null ? chartItem.size() : 0;
    }


    /**
     * Looks up each row's views once, when the row is inflated. In this adapter time_history only
     * ever has its typeface changed, never its text.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {


        LinearLayout player_preview;
        TextView artist, track, number;
        ImageView play_pause_button;
        TextView time_history;
        ImageView cover;


        public ViewHolder(View itemView) {


            super(itemView);

            player_preview = itemView.findViewById(R.id.player_preview);

            number = itemView.findViewById(R.id.numberOfChart);

            artist = itemView.findViewById(R.id.artist_history);
            track = itemView.findViewById(R.id.track_history);

            play_pause_button = itemView.findViewById(R.id.playPauseButton_history);

            time_history = itemView.findViewById(R.id.time_history);
            cover = itemView.findViewById(R.id.cover_history);


        }
    }
}
