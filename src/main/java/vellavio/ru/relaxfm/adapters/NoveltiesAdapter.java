/*
 * Binds a list of NoveltiesItem entries into alternating light and dark rows that show artist,
 * track, cover and a play/pause button for a short sample. Colours come from theme attributes
 * resolved on every bind, and icon and fallback drawables are looked up by name built from
 * ConfigClass.AppName. The static PlayerService.anotherId holds the index of the row being played.
 * Binding compares it with each position to choose the pause or play icon. A click either stops
 * playback through the owning NoveltiesFragment, or stores the new index and asks the service to
 * start that row's sample.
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
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.config.StaticValues;
import vellavio.ru.relaxfm.fragment.NoveltiesFragment;
import vellavio.ru.relaxfm.model.novelties.NoveltiesItem;
import vellavio.ru.relaxfm.model.title.Cover;
import vellavio.ru.relaxfm.service.PlayerService;

import java.util.ArrayList;

/**
 * Holds the caller's list by reference and only reads it, so changes the caller makes appear once
 * the caller notifies the adapter.
 */
public class NoveltiesAdapter extends RecyclerView.Adapter<NoveltiesAdapter.ViewHolder> {


    ArrayList<NoveltiesItem> novels;
    Context context;
    /**
     * Owning fragment; its isAnotherPlay flag and sendMessageToService are the route from a row
     * click to the player service.
     */
    NoveltiesFragment noveltiesFragment;

    public NoveltiesAdapter(ArrayList<NoveltiesItem> novels, Context context, NoveltiesFragment noveltiesFragment) {
        this.novels = novels;
        this.context = context;
        this.noveltiesFragment = noveltiesFragment;
    }

    @NonNull
    @Override
    public NoveltiesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so the RecyclerView attaches the row itself while the
        // parent's layout params still apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_novels,
                parent, false);
        NoveltiesAdapter.ViewHolder viewHolder = new NoveltiesAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    @Override
    public void onBindViewHolder(@NonNull NoveltiesAdapter.ViewHolder viewHolder, final int position) {

        // The four theme colours are resolved again on every bind; resolveAttribute with
        // resolveRefs true follows references so each data field ends up holding the final colour
        // value.
        TypedValue t1 = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.historyCellDarkBackground, t1, true);
        TypedValue t2 = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.historyCellLightBackground, t2, true);
        TypedValue t3 = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.historyCellDarkTextColor, t3, true);
        TypedValue t4 = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.historyCellLightTextColor, t4, true);

        int backgroundDark = t1.data;
        int backgroundLight = t2.data;
        // textDark is read from the light-text attribute and textLight from the dark-text
        // attribute, and each is paired below with the opposite background.
        int textDark = t4.data;
        int textLight = t3.data;


        // Only the humor build switches all three text views to the default typeface; other builds
        // keep the layout's typeface.
        if (ConfigClass.AppName.equals("humor")) {
            viewHolder.artist.setTypeface(Typeface.DEFAULT);
            viewHolder.track.setTypeface(Typeface.DEFAULT);
            viewHolder.time_history.setTypeface(Typeface.DEFAULT);
        }

        // Even positions (0, 2, 4...) get the light background, textDark and the dark_ icons,
        // while odd positions (1, 3...) get the dark background, textLight and the light_ icons.
        // Icon names are AppName plus a suffix resolved with getIdentifier, so an AppName of x
        // gives x_history_dark_pause.
        if (position % 2 == 0 || position == 0) {
            // Pause shows only on the row whose index equals PlayerService.anotherId; every other
            // row shows play.
            if (PlayerService.anotherId == position)
                Glide.with(context).load(context.getResources().getIdentifier(ConfigClass.AppName + "_history_dark_pause", "drawable", context.getPackageName())).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(viewHolder.play_pause_button);
            else
                Glide.with(context).load(context.getResources().getIdentifier(ConfigClass.AppName + "_history_dark_play", "drawable", context.getPackageName())).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(viewHolder.play_pause_button);

            viewHolder.player_preview.setBackgroundColor(backgroundLight);
            viewHolder.artist.setTextColor(textDark);
            viewHolder.track.setTextColor(textDark);
        } else {
            viewHolder.player_preview.setBackgroundColor(backgroundDark);
            viewHolder.artist.setTextColor(textLight);
            viewHolder.track.setTextColor(textLight);
            if (PlayerService.anotherId == position)
                Glide.with(context).load(context.getResources().getIdentifier(ConfigClass.AppName + "_history_light_pause", "drawable", context.getPackageName())).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(viewHolder.play_pause_button);
            else
                Glide.with(context).load(context.getResources().getIdentifier(ConfigClass.AppName + "_history_light_play", "drawable", context.getPackageName())).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(viewHolder.play_pause_button);
        }

        // An item without shorting shows empty names, the no-cover drawable and no play button.
        viewHolder.artist.setText(novels.get(position).getShorting() != null ? novels.get(position).getShorting().getTitleExecutorFull() : "");
        viewHolder.track.setText(novels.get(position).getShorting() != null ? novels.get(position).getShorting().getTitleTrack() : "");

        // A cover value equal to Boolean false means no cover. Any other non-null value is
        // converted by StaticValues.getObject into a Cover whose 150-size URL is loaded. A null
        // shorting, a null cover and false all end in the AppName_nocover_track drawable.
        if (novels.get(position).getShorting() != null && novels.get(position).getShorting().getCover() != null)   //это обложка
            if (novels.get(position).getShorting().getCover() != null && (!novels.get(position).getShorting().getCover().equals(false))) //это обложка
            {
                Cover coverInfo = (Cover) StaticValues.getObject(novels.get(position).getShorting().getCover(), Cover.class);
                Glide.with(context).load(coverInfo.getCover150()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(viewHolder.cover);

            } else
                Glide.with(context).load(context.getResources().getIdentifier(ConfigClass.AppName + "_nocover_track", "drawable", context.getPackageName())).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(viewHolder.cover);
        else
            Glide.with(context).load(context.getResources().getIdentifier(ConfigClass.AppName + "_nocover_track", "drawable", context.getPackageName())).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(viewHolder.cover);


        //если сампл пустой то скрыть кнопку воспроизведения.
        if (novels.get(position).getShorting() != null)
            if (novels.get(position).getShorting().getSample().equals("false") || novels.get(position).getShorting().getSample().equals(""))
                viewHolder.play_pause_button.setVisibility(View.GONE);
            else
                viewHolder.play_pause_button.setVisibility(View.VISIBLE);
        else
            viewHolder.play_pause_button.setVisibility(View.GONE);


        // A new listener replaces the previous row's listener on every bind, so position refers to
        // the row just bound. The button is visible only when shorting exists and the sample is
        // neither "false" nor empty, which the start branch relies on when it reads getSample.
        viewHolder.play_pause_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the row that is already playing stops the service; a tap on any other
                // row switches playback to that row.
                if (noveltiesFragment.isAnotherPlay && PlayerService.anotherId == position)  //если плеер в сервисе уже воспроизводит новинки...
                {
                    noveltiesFragment.sendMessageToService(StaticValues.MSG_STOP_PLAYER, 0, null);  //нужно останавливать
                } else {
                    // The index is stored before the message is sent, so a later bind of this row
                    // shows the pause icon.
                    PlayerService.anotherId = position;

                    Bundle bundle = new Bundle();
                    // The service receives the row index under the ANOTHER_Id key and the sample
                    // under the Sample key.
                    bundle.putInt("ANOTHER_Id", position);
                    bundle.putString("Sample", novels.get(position).getShorting().getSample());

                    noveltiesFragment.sendMessageToService(StaticValues.MSG_START_ANOTHER_FILE, 0, bundle);  //нужно запускать новинки и передать индекс
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        if (novels != null)
            return novels.size();
        else
            return 0;
    }

    /**
     * Caches the row's views once per inflated layout so that binds do not repeat findViewById.
     * time_history only has its typeface set in this adapter; no text is given to it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout player_preview; //Под капотом  - велосипед для смены цвета обложки в зависимости от порядка отображения
        TextView time_history, artist, track;
        ImageView play_pause_button;
        ImageView cover;

        public ViewHolder(View view) {
            super(view);
            player_preview = (LinearLayout) view.findViewById(R.id.player_preview);
            artist = (TextView) view.findViewById(R.id.artist_history);
            track = (TextView) view.findViewById(R.id.track_history);
            play_pause_button = (ImageView) view.findViewById(R.id.playPauseButton_history);
            time_history = (TextView) view.findViewById(R.id.time_history);
            cover = (ImageView) view.findViewById(R.id.cover_history);
        }
    }
}
