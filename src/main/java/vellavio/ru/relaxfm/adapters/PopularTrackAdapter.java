/*
 * Shows a numbered chart of ResultPopular entries as alternating light and dark rows with artist,
 * track, cover and a play/pause button for a sample. The constructor resolves the theme colours
 * once. It also posts to the main looper the loading of five bitmaps, four button icons and a
 * no-cover image, into fields, and each arrival calls notifyDataSetChanged so rows bound earlier
 * get the bitmap. Playback runs through static state: PlayerService.anotherId marks the playing
 * row for the pause icon, and clicks go to ChartFragment's static isAnotherPlay flag and
 * sendMessageToService2. Tapping the cover opens a YouTube search, and tapping the artist or the
 * track copies both texts to the clipboard.
 */
package vellavio.ru.relaxfm.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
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
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.UtilsHelperJava;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.config.StaticValues;
import vellavio.ru.relaxfm.fragment.ChartFragment;
import vellavio.ru.relaxfm.model.popularTrack.ResultPopular;
import vellavio.ru.relaxfm.model.title.Cover;
import vellavio.ru.relaxfm.service.PlayerService;

import java.util.ArrayList;

/**
 * Holds the caller's list by reference and only reads it.
 */
public class PopularTrackAdapter extends RecyclerView.Adapter<PopularTrackAdapter.ViewHolder> {


    ArrayList<ResultPopular> resultPopulars;
    Context context;
    /**
     * These stay null until the matching Glide callback in the constructor runs, so rows bound
     * earlier get a null bitmap until the callback rebinds them. They always come from the
     * avtoradio_* drawables, whatever ConfigClass.AppName is.
     */
    private Bitmap avtoradio_history_dark_pause, avtoradio_history_dark_play, avtoradio_history_light_pause, avtoradio_history_light_play, nocover;
    /**
     * These hold the resolved colours only during construction; after that, bind reads just the
     * four ints below.
     */
    private final TypedValue t1,t2,t3,t4;
    /**
     * Resolved once in the constructor, so a theme change takes effect only in a newly built
     * adapter.
     */
    private final int textDark,textLight,backgroundDark,backgroundLight;

    public PopularTrackAdapter(ArrayList<ResultPopular> resultPopulars, Context context) {
        this.resultPopulars = resultPopulars;
        this.context = context;

        // resolveAttribute with resolveRefs true follows references, leaving the final colour in
        // each data field.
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
        // textLight is read from the dark-text attribute and textDark from the light-text
        // attribute; bind pairs each with the opposite background.
        textLight = t3.data;
        textDark = t4.data;


        // The context is cast to Activity unconditionally, so a non-Activity context throws
        // ClassCastException from the constructor. Below API 17 isDestroyed cannot be called and
        // the flag stays false.
        Boolean  isDestroyed = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
          isDestroyed =  ((Activity) context).isDestroyed();
        }
        // The catch sees only exceptions from creating the Handler or posting to it; the posted
        // task runs later, outside this block.
        try { // делаем это однократно!
            // Copied into an effectively final local so the lambda can capture it; it records the
            // state at construction, not at the moment the task runs.
            Boolean finalIsDestroyed = isDestroyed;

            // Posting to the main looper keeps the Glide into() calls on the main thread wherever
            // the adapter is built. The bitmaps arrive only after the constructor has returned, and
            // each one rebinds the rows.
            new Handler(Looper.getMainLooper()).post(() -> {
                // If the activity was already destroyed when the adapter was built, no bitmap
                // loads and the fields stay null.
                if (context != null && !finalIsDestroyed) {
                    // The five requests are independent and may finish in any order; each
                    // completion triggers a full rebind, so up to five rebinds follow
                    // construction.
                    Glide.with(context)
                            .asBitmap()
                            .load(R.drawable.avtoradio_history_dark_pause)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                  avtoradio_history_dark_pause = resource;
                                  notifyDataSetChanged();
                                }
                            });

                    Glide.with(context)
                            .asBitmap()
                            .load(R.drawable.avtoradio_history_dark_play)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                   avtoradio_history_dark_play = resource;
                                   notifyDataSetChanged();
                                }
                            });


                    Glide.with(context)
                            .asBitmap()
                            .load(R.drawable.avtoradio_history_light_pause)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    avtoradio_history_light_pause = resource;
                                    notifyDataSetChanged();
                                }
                            });


                    Glide.with(context)
                            .asBitmap()
                            .load(R.drawable.avtoradio_history_light_play)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    avtoradio_history_light_play = resource;
                                    notifyDataSetChanged();
                                }
                            });

                    // nocover supplies both fallback branches of the cover binding in
                    // onBindViewHolder.
                    Glide.with(context)
                            .asBitmap()
                            .load(R.drawable.avtoradio_nocover_track)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    nocover = resource;
                                    notifyDataSetChanged();
                                }
                            });

                }
            });
        }catch (Exception error) {
            error.printStackTrace();
        }




    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chart,
                parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;

    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // If any step inside this try throws, the remaining steps for this row are skipped and the
        // exception goes no further. The cover, artist and track listeners after the block are
        // attached either way.
        try {

            // Only the humor build switches the three text views to the default typeface.
            if (ConfigClass.AppName.equals("humor")) {
                holder.artist.setTypeface(Typeface.DEFAULT);
                holder.track.setTypeface(Typeface.DEFAULT);
                holder.time_history.setTypeface(Typeface.DEFAULT);
            }


            // Even positions (0, 2, 4...) get the light background, textDark and the light_
            // bitmaps, while odd positions get the dark background, textLight and the dark_
            // bitmaps. Until the bitmaps have loaded, setImageBitmap receives null and the button
            // shows no image.
            if (position % 2 == 0 || position == 0) {
                // Only the row at index PlayerService.anotherId shows pause.
                if (PlayerService.anotherId == position)
                    holder.play_pause_button.setImageBitmap(avtoradio_history_light_pause);
                else
                    holder.play_pause_button.setImageBitmap(avtoradio_history_light_play);

                holder.player_preview.setBackgroundColor(backgroundLight);
                holder.artist.setTextColor(textDark);
                holder.track.setTextColor(textDark);
                holder.number.setTextColor(textDark);
            } else {
                holder.player_preview.setBackgroundColor(backgroundDark);
                holder.artist.setTextColor(textLight);
                holder.track.setTextColor(textLight);
                holder.number.setTextColor(textLight);
                if (PlayerService.anotherId == position)
                    holder.play_pause_button.setImageBitmap(avtoradio_history_dark_pause);
                else
                    holder.play_pause_button.setImageBitmap(avtoradio_history_dark_play);
            }

            // Chart numbers are 1-based: position 0 shows 1, and position 9 shows 10.
            int positionNumber = position + 1;
            holder.number.setText(String.valueOf(positionNumber));

            holder.artist.setText(resultPopulars.get(position).getShorting().getTitleExecutorFull());
            holder.track.setText(resultPopulars.get(position).getShorting().getTitleTrack());

            // A null cover, or one equal to Boolean false, shows the preloaded nocover bitmap. Any
            // other value is converted by StaticValues.getObject into a Cover, and Glide loads its
            // 150-size URL.
            if (resultPopulars.get(position).getShorting().getCover() != null)   //это обложка
                if (resultPopulars.get(position).getShorting().getCover() != null && (!resultPopulars.get(position).getShorting().getCover().equals(false))) //это обложка
                {
                    Cover coverInfo = (Cover) StaticValues.getObject(resultPopulars.get(position).getShorting().getCover(), Cover.class);
                    Glide.with(context).load(coverInfo.getCover150()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(holder.cover);

                } else
                    holder.cover.setImageBitmap(nocover);
            else
                holder.cover.setImageBitmap(nocover);


            //если сампл пустой то скрыть кнопку воспроизведения.
            if (resultPopulars.get(position).getShorting() != null)
                if (resultPopulars.get(position).getShorting().getSample().equals("false") || resultPopulars.get(position).getShorting().getSample().equals(""))
                    holder.play_pause_button.setVisibility(View.GONE);
                else
                    holder.play_pause_button.setVisibility(View.VISIBLE);
            else
                holder.play_pause_button.setVisibility(View.GONE);


            // A new listener is set on every bind, so position matches the row just bound. The
            // button is visible only with a sample that is neither "false" nor empty, which the
            // start branch relies on when it reads getSample.
            holder.play_pause_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on the row already playing stops the service; a tap on any other row
                    // moves playback there.
                    if (ChartFragment.isAnotherPlay && PlayerService.anotherId == position)  //если плеер в сервисе уже воспроизводит этот трек...
                    {
                        ChartFragment.sendMessageToService2(StaticValues.MSG_STOP_PLAYER, 0, null);  //нужно останавливать
                    } else {
                        // Stored before the message is sent, so a later bind of this row shows the
                        // pause icon.
                        PlayerService.anotherId = position;

                        Bundle bundle = new Bundle();
                        // The service gets the row index under the ANOTHER_Id key and the sample
                        // under the Sample key.
                        bundle.putInt("ANOTHER_Id", position);
                        bundle.putString("Sample", resultPopulars.get(position).getShorting().getSample());
                        ChartFragment.sendMessageToService2(StaticValues.MSG_START_ANOTHER_FILE, 0, bundle);  //нужно запускать трек и передать индекс
                    }
                }
            });


        } catch (Exception e) {

        }

        // These three listeners read the texts from the views at click time, so they act on
        // whatever was last bound into this holder.
        holder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UtilsHelperJava.openYoutubeSearch(context, holder.artist.getText().toString(), holder.track.getText().toString());
            }
        });

        holder.artist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Tapping the artist and tapping the track both copy the same artist and track
               // pair.
               UtilsHelperJava.copyToClipboard(context, holder.artist.getText().toString(), holder.track.getText().toString());
            }
        });

        holder.track.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UtilsHelperJava.copyToClipboard(context, holder.artist.getText().toString(), holder.track.getText().toString());
            }
        });

    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (resultPopulars != null)
            return resultPopulars.size();
        else
            return 0;
    }

    /**
     * Caches the row views once per inflated layout. number shows the 1-based chart position, and
     * time_history only has its typeface set in this adapter.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout player_preview; //Под капотом  - велосипед для смены цвета обложки в зависимости от порядка отображения
        TextView time_history, artist, track,number;
        ImageView play_pause_button;
        ImageView cover;

        public ViewHolder(View view) {
            super(view);
            player_preview = (LinearLayout) view.findViewById(R.id.player_preview);
            number = (TextView) view.findViewById(R.id.numberOfChart);
            artist = (TextView) view.findViewById(R.id.artist_history);
            track = (TextView) view.findViewById(R.id.track_history);
            play_pause_button = (ImageView) view.findViewById(R.id.playPauseButton_history);
            time_history = (TextView) view.findViewById(R.id.time_history);
            cover = (ImageView) view.findViewById(R.id.cover_history);
        }
    }


}
