/*
 * Lists radio programmes as cards with a title, an HTML caption, an HTML list text and a cover
 * image. Tapping the cover opens a details screen with a shared-element transition.
 * onBindViewHolder pulls the strings and the first picture out of each Programm and hands them to
 * createInterface. createInterface hides each text view whose value is null or empty and falls
 * back to a no-cover drawable looked up by name. notifyDataSetChange appends further programmes to
 * the same list, so later batches follow earlier ones.
 */
package vellavio.ru.relaxfm.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.activities.ProgrammsDetailsActivity;
import vellavio.ru.relaxfm.model.programms.Programm;

import java.util.ArrayList;

public class ProgrammsAdapter extends RecyclerView.Adapter<ProgrammsAdapter.ViewHolder> {


    private Context context;
    private ArrayList<Programm> listProgramms;


    public ProgrammsAdapter(Context context,  ArrayList<Programm> listProgramms) {
        this.context = context;
        this.listProgramms = listProgramms;
    }


    /**
     * Appends rather than replaces, and a null batch is ignored without a refresh. The adapter's
     * list must be non-null for the append to work.
     */
    public void notifyDataSetChange(ArrayList<Programm> listProgramms1) {
        if (listProgramms1 != null) {
            this.listProgramms.addAll(listProgramms1);
            notifyDataSetChanged();
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        // Inflates through the adapter's context rather than the parent's; with attachToRoot
        // false, the RecyclerView attaches the row itself.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_programm, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        // Any exception while reading the model ends this bind without propagating, and the
        // recycled holder keeps its previous content.
        try {
            // Mapping into createInterface: stringval one is the title and stringval two the
            // caption. textval two is the list text shown in the third view. textval one is the
            // body text, which is only passed on to the details screen.
            String one = listProgramms.get(position).getStringval().getOne();
            String two = listProgramms.get(position).getStringval().getTwo();

            String text_two = listProgramms.get(position).getTextval().getTwo();
            String text_one = listProgramms.get(position).getTextval().getOne();

            // Defaults apply when there is no first picture or its src is empty: height 200 and an
            // empty cover, for which createInterface shows the layout's no-cover image.
            int img_h = 200;
            String cover = "";
            if (listProgramms.get(position).getPictures().getOne() != null && !listProgramms.get(position).getPictures().getOne().getSrc().equals(""))
            {
                img_h = listProgramms.get(position).getPictures().getOne().getHeight();
                cover = listProgramms.get(position).getPictures().getOne().getSrc();
            }
            createInterface(viewHolder, one, two, text_two, cover, text_one, img_h);

        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        if (listProgramms != null)
            return listProgramms.size();
        else
            return 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView coverProgramm;
        TextView one, two, three;
        RelativeLayout root_layout;
        LinearLayout blackout;

        public ViewHolder(View view) {
            super(view);
            coverProgramm = (ImageView) view.findViewById(R.id.coverProgramm);
            one = (TextView) view.findViewById(R.id.textViewOne);
            two = (TextView) view.findViewById(R.id.textViewTwo);
            three = (TextView) view.findViewById(R.id.textViewThree);
            blackout = (LinearLayout) view.findViewById(R.id.blackout_layout);
            root_layout = view.findViewById(R.id.root_layout);
        }
    }

    /**
     * Fills one card: the title is shown as plain text, while the caption and list are parsed with
     * Html.fromHtml. Each view is hidden when its value is null or empty.
     */
    public void createInterface(ViewHolder viewHolder, String title, String caption, String list, String imgSrc, String text, int imgHeight) {
        // Lets the cover view resize to keep the loaded image's aspect ratio.
        viewHolder.coverProgramm.setAdjustViewBounds(true);


        if (title != null && !title.equals(""))
        {
            viewHolder.one.setVisibility(View.VISIBLE);
            viewHolder.one.setText(title);
        }
        else
            viewHolder.one.setVisibility(View.GONE);


        if (caption != null && !caption.equals(""))
        {
            viewHolder.two.setVisibility(View.VISIBLE);
            viewHolder.two.setText(Html.fromHtml(caption));
        }
        else
            viewHolder.two.setVisibility(View.GONE);

        if (list != null && !list.equals(""))
        {
            viewHolder.three.setVisibility(View.VISIBLE);
            viewHolder.three.setText(Html.fromHtml(list));
        }
        else
            viewHolder.three.setVisibility(View.GONE);


        // An empty or null source loads the AppName_nocover_track drawable, looked up by name with
        // getIdentifier.
        if (imgSrc != null && !imgSrc.equals(""))
        {
            Glide.with(context)
                    .asBitmap()
                    .load(imgSrc)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(viewHolder.coverProgramm);
        }
        else
            Glide.with(context).load(context.getResources().getIdentifier(ConfigClass.AppName + "_nocover_track", "drawable", context.getPackageName())).into(viewHolder.coverProgramm);

        // The listener captures this call's values, so each bind replaces it with one carrying the
        // current row's data.
        viewHolder.coverProgramm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The extras carry, for the details screen, the cover URL (empty when there is no
                // picture), the title, the list text under time, the body text, the picture height
                // and the type programms.
                Intent intent = new Intent(context, ProgrammsDetailsActivity.class);
                intent.putExtra("Cover", imgSrc);
                intent.putExtra("title", title);
                intent.putExtra("time", list);
                intent.putExtra("text", text);
                intent.putExtra("imgHeight", imgHeight);
                intent.putExtra("type", "programms");

                // The cover is the shared element under the transition name cover_Details. The
                // context must be an Activity, because it is cast for
                // makeSceneTransitionAnimation.
                Pair pair = new Pair(viewHolder.coverProgramm, "cover_Details");
                ActivityOptionsCompat activityOptionsCompat = null;
                activityOptionsCompat = ActivityOptionsCompat.
                        makeSceneTransitionAnimation((android.app.Activity) context, pair);
                context.startActivity(intent, activityOptionsCompat.toBundle());
            }
        });

    }


}
