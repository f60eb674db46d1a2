/*
 * Shows a static block of HTML-formatted company information in a text view, optionally switching
 * it to a custom title typeface. The fragment saves the Context it is attached to and later uses
 * it to reach the app's assets when building the view.
 */
package vellavio.ru.relaxfm.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import vellavio.ru.relaxfm.MyApplication;
import vellavio.ru.relaxfm.R;

public class AboutCompanyFragment extends Fragment {

	Context context;


	public static AboutCompanyFragment getInstance(){
		return new AboutCompanyFragment();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// onAttach runs before onCreateView, so context is already set when the asset lookup below
		// needs it.
		this.context=context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.tab_about_company, container, false);
		TextView text = (TextView) root.findViewById(R.id.textAboutCompany);
		// Html.fromHtml turns the paragraph tags into styled text spans. The TextView shows that
		// result rather than the raw markup.
		text.setText(Html.fromHtml("<p>ГПМ Радио – крупнейший российский радиохолдинг. Ведет свою историю с 2003 года (до 2016 года – ВКПМ).</p>\n" +
				"<p style=\"text-indent: 25px;\">ГПМ Радио объединяет девять радиобрендов («Авторадио», Радио ENERGY, «Юмор FM», Радио Romantika, Comedy Radio, Like FM, Relax FM, Детское радио, «Эхо Москвы»), а также Онлайн Радио 101.ru и сеть собственных филиалов в крупнейших городах России. На сегодняшний день филиалы корпорации открыты в Санкт-Петербурге, Новосибирске, Екатеринбурге, Ростове-на-Дону, Красноярске, Казани, Перми, Самаре. Радиостанции ГПМ Радио звучат на всей территории Российской Федерации, а также в странах СНГ и в ряде стран Европы.</p>\n" +
				"<p>ГПМ Радио - один из самых титулованных радиохолдингов. Станции ГПМ Радио неоднократно становились лауреатами Национальной премии «Радиомания», премии «Бренд Года/Effie», музыкальной премии «Овация», премии МК «ZD AWARDS» и многих других авторитетных наград.</p>\n" +
				"<p>ГПМ Радио – единственная среди российских медиакомпаний, удостоенная международной премии NAB (Национальной ассоциации телерадиовещателей США) – International Broadcasting Excellence Award, и дважды отмеченная дипломами NYF's International Radio Program Awards.</p>\n"));
		// The null check is made on the bold title font, but the regular title font is the one
		// applied. With no font available, the layout's default typeface stays.
		if (MyApplication.getTitleFontBold(context.getAssets()) != null)
			text.setTypeface(MyApplication.getTitleFontRegular(context.getAssets()), Typeface.NORMAL);

		return root;

	}


}
