/*
 * Lists recently played tracks in a RecyclerView, one row per History item, with alternating light
 * and dark rows. Each row has artist and title text, a play time, a cover and a play button. The
 * constructor resolves the row colors from the theme once and starts five asynchronous bitmap
 * loads for the icons and the no-cover image. onBindViewHolder uses those bitmaps and compares
 * each position with the static PlayerService.historyId, shared with the player, to pick the pause
 * icon. A tap on the play button has StreamFragment send MSG_START_HISTORY_PLAY to the service,
 * and notifyDataSetChange swaps in a new list.
 */
package vellavio.ru.relaxfm.adapters;

import android.content.Context;
import android.graphics.Bitmap;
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
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.UtilsHelperJava;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.config.StaticValues;
import vellavio.ru.relaxfm.fragment.StreamFragment;
import vellavio.ru.relaxfm.model.history.History;
import vellavio.ru.relaxfm.model.title.Cover;
import vellavio.ru.relaxfm.service.PlayerService;

import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {


    /**
     * Resolved once, in the constructor, and reused by every bind; each TypedValue's data is the
     * color value.
     */
    private  final TypedValue t1;
    private  final TypedValue t2;
    private  final TypedValue t3;
    private  final TypedValue t4;
    private  final int backgroundDark;
    private  final int backgroundLight;
    private  final int textLight;
    private  final int textDark;
    /**
     * Icon and no-cover bitmaps, each filled by its own Glide callback in the constructor.
     */
    private Bitmap avtoradio_history_dark_pause;
    private Bitmap avtoradio_history_dark_play;
    private Bitmap avtoradio_history_light_pause;
    private Bitmap avtoradio_history_light_play;
    private Bitmap nocover;
    Context context;
    /**
     * Held by reference; notifyDataSetChange replaces it, and a null list shows no rows.
     */
    ArrayList<History> histories;

    /**
     * Sends the play request on to the player service.
     */
    StreamFragment fragment;


    public HistoryAdapter(ArrayList<History> histories, Context context, StreamFragment fragment) {
        this.histories = histories;
        this.context = context;
        this.fragment = fragment;


            // COLORS
        t1 = new TypedValue();
        this.context.getTheme().resolveAttribute(R.attr.historyCellDarkBackground, t1, true);
        t2 = new TypedValue();
        this.context.getTheme().resolveAttribute(R.attr.historyCellLightBackground, t2, true);
        t3 = new TypedValue();
        this.context.getTheme().resolveAttribute(R.attr.historyCellDarkTextColor, t3, true);
        t4 = new TypedValue();
        this.context.getTheme().resolveAttribute(R.attr.historyCellLightTextColor, t4, true);
        backgroundDark = t1.data;
        backgroundLight = t2.data;
        textLight = t3.data;
        textDark = t4.data;

        // Icons load asynchronously into fields. Until each callback fires, the field is null, and
        // rows bound earlier get setImageBitmap(null), an empty image; each callback rebinds them.
        // These drawables are always the avtoradio ones, whatever ConfigClass.AppName is.
        Glide.with(context).asBitmap().load(R.drawable.avtoradio_history_dark_pause).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                avtoradio_history_dark_pause = resource;
                notifyDataSetChanged();
            }
        });

        Glide.with(context).asBitmap().load(R.drawable.avtoradio_history_dark_play).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                avtoradio_history_dark_play = resource;
                notifyDataSetChanged();
            }
        });


        Glide.with(context).asBitmap().load(R.drawable.avtoradio_history_light_pause).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                avtoradio_history_light_pause = resource;
                notifyDataSetChanged();
            }
        });

        Glide.with(context).asBitmap().load(R.drawable.avtoradio_history_light_play).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                avtoradio_history_light_play = resource;
                notifyDataSetChanged();
            }
        });

        Glide.with(context).asBitmap().load(R.drawable.avtoradio_nocover_track).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                nocover = resource;
                notifyDataSetChanged();
            }
        });


    }

    /**
     * Swaps in the given list itself, not a copy, and rebinds every row; passing null leaves the
     * list empty.
     */
    public void notifyDataSetChange(ArrayList<History> histories) {
        this.histories = histories;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public HistoryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent still
        // supplies item_history's layout params.
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        // Only the humor app name resets these fonts to the default typeface.
        if (ConfigClass.AppName.equals("humor")) {
            holder.artist.setTypeface(Typeface.DEFAULT);
            holder.track.setTypeface(Typeface.DEFAULT);
            holder.time_history.setTypeface(Typeface.DEFAULT);
        }
        try {

            //SET ICONS PLAY/PAUSE
            if (position % 2 == 0 || position == 0) {

                // Even positions get the light background with dark text, and odd positions the
                // reverse: positions 0 and 2 are light, 1 is dark.
                holder.player_preview.setBackgroundColor(backgroundLight);
                holder.artist.setTextColor(textDark);
                holder.time_history.setTextColor(textDark);
                holder.track.setTextColor(textDark);

                // The row whose position equals PlayerService.historyId shows pause and the rest
                // show play; light rows take the light icon bitmaps.
                if (position == PlayerService.historyId) {
                    holder.play_pause_button.setImageBitmap(avtoradio_history_light_pause);
                } else {
                    holder.play_pause_button.setImageBitmap(avtoradio_history_light_play);
                }
            } else {

                holder.player_preview.setBackgroundColor(backgroundDark);
                holder.artist.setTextColor(textLight);
                holder.time_history.setTextColor(textLight);
                holder.track.setTextColor(textLight);

                if (position == PlayerService.historyId) {
                    // Dark rows take the dark icon bitmaps.
                    holder.play_pause_button.setImageBitmap(avtoradio_history_dark_pause);
                } else {
                    holder.play_pause_button.setImageBitmap(avtoradio_history_dark_play);
                }

            }
            // A non-empty top-level titleExecutor is used together with titleTrack. Otherwise both
            // come from shorting, which supplies its full executor title. A null shorting there
            // throws and ends the bind.
            if (histories.get(position).getTitleExecutor() != null && !histories.get(position).getTitleExecutor().equals("")) {
                holder.artist.setText(histories.get(position).getTitleExecutor());
                holder.track.setText(histories.get(position).getTitleTrack());
            } else {
                holder.artist.setText(histories.get(position).getShorting().getTitleExecutorFull());
                holder.track.setText(histories.get(position).getShorting().getTitleTrack());
            }
            // A failure reading the play time is swallowed so the rest of the row still binds.
            // time_history is then left empty.
            try {
                holder.time_history.setText(histories.get(position).getWas_time().getTime());
            } catch (Exception e) {
                holder.time_history.setText("");
            }


            // The play button is visible only when shorting exists and its sample is neither the
            // string false nor empty. A null sample throws and skips the rest of the bind.
            if (histories.get(position).getShorting() != null && !histories.get(position).getShorting().getSample().equals("false") && !histories.get(position).getShorting().getSample().equals("")) {
                holder.play_pause_button.setVisibility(View.VISIBLE);
            } else {
                holder.play_pause_button.setVisibility(View.GONE);
            }
            // A null shorting or cover, or a cover equal to Boolean false, shows the preloaded
            // nocover bitmap, after dropping any cover load still pending for this holder.
            // Otherwise it is converted to Cover, and its 150 size image is loaded.
            if (histories.get(position).getShorting() != null && histories.get(position).getShorting().getCover() != null) {
                if (histories.get(position).getShorting().getCover() != null && !histories.get(position).getShorting().getCover().equals(false)) {
                    Cover cover = (Cover) StaticValues.getObject(histories.get(position).getShorting().getCover(), Cover.class);
                    Glide.with(context).load(cover.getCover150()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(holder.cover);
                } else {
                    Glide.with(context).clear(holder.cover);
                    holder.cover.setImageBitmap(nocover);
                }
            } else {
                Glide.with(context).clear(holder.cover);
                holder.cover.setImageBitmap(nocover);
            }

            // The click sends MSG_START_HISTORY_PLAY, with the position captured at bind time as
            // History_Id. This branch never stops playback, and the icon changes only when the
            // list is rebound.
            holder.play_pause_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle args = new Bundle();
                    args.putInt("History_Id", position);
                    fragment.sendMessageToService(StaticValues.MSG_START_HISTORY_PLAY, 0, args);

                }
            });
            // The cover, artist and track listeners read the text shown in the row, so they use
            // whichever titles the branch above chose.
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
        } catch (Exception e) {
            // The exception is only printed. Every step after the failing one, the listeners
            // included, is skipped for this bind.
            e.printStackTrace();
        }


    }


    @Override
    public int getItemCount() {
        // A null list yields no rows.
        return histories != null ? histories.size() : 0;
    }


    /**
     * Looks up each row's views once, when the row is inflated.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {


        LinearLayout player_preview;
        TextView artist, track;
        ImageView play_pause_button;
        TextView time_history;
        ImageView cover;

        public ViewHolder(View itemView) {
            super(itemView);

            player_preview = itemView.findViewById(R.id.player_preview);

            artist = itemView.findViewById(R.id.artist_history);
            track = itemView.findViewById(R.id.track_history);

            play_pause_button = itemView.findViewById(R.id.playPauseButton_history);

            time_history = itemView.findViewById(R.id.time_history);
            cover = itemView.findViewById(R.id.cover_history);


        }
    }
}
