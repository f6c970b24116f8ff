/*
 * Shows one list of laws, chosen by the view type passed in the fragment arguments. onCreateView
 * reads and checks the arguments that type needs and throws a RuntimeException if any is missing.
 * It then builds the list under a quick-return header, creates the adapter and sets the titles.
 * The adapter asks the Service singleton for its rows with the current law type, topic, find
 * phrase, filter and order. setOrder and setLawFilter make it query again through its
 * notifyDataSetInvalidated override. Tapping a row opens LawContentViewActivity with that law's
 * id.
 */
package ir.lorritor.dastoor.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnerex.quickreturn.library.QuickReturnContainer;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.app.LawsListActivity.LawsListViewType;
import ir.lorritor.dastoor.lawservice.LawFilter;
import ir.lorritor.dastoor.lawservice.Order;
import ir.lorritor.dastoor.lawservice.Service;
import ir.lorritor.dastoor.lawservice.model.Law;
import ir.lorritor.dastoor.lawservice.model.LawType;
import ir.lorritor.dastoor.lawservice.model.Topic;
import ir.lorritor.dastoor.util.UiUtils;
import ir.lorritor.dastoor.util.UiUtils.FontType;

import java.io.Serializable;
import java.util.List;

import org.gardavan.util.TextUtils;

public class LawsListFragment extends Fragment {
	/**
	 * Argument key for the LawType in AllLaws and FindInLawsTitle mode; SpecificTopicLaws reads
	 * its LawType under "LawType" instead.
	 */
	public static final String GeneralTopic = "GeneralTopic";

	private TextView lawsListTitle;
	private ListView lawsList;
	private QuickReturnContainer quickReturnContainer;

	/**
	 * These three start as null and go to the service unchanged on every query; only the setters
	 * below change order and filter.
	 */
	private Order order;
	private LawFilter lawFilter;
	private String findPhrase;

	private LawType lawType;
	private Topic topic;
	private LawsListViewType lawsListViewType;
	private LawsListAdapter lawsListAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Bundle bundle = getArguments();
		Serializable argument = bundle.getSerializable("LawsListViewTypeArg");
		// The view type decides every later branch, so a missing or wrongly typed value stops
		// creation here.
		if (argument != null
				&& argument instanceof LawsListViewType) {
			lawsListViewType = (LawsListViewType) argument;
		} else {
			throw new RuntimeException("Type of law list should be set!");
		}

		// FindInLawsTitle passes this check and the phrase check below, so it needs both a
		// GeneralTopic LawType and a String "Parameter".
		if (lawsListViewType.equals(LawsListViewType.AllLaws)
				|| lawsListViewType.equals(LawsListViewType.FindInLawsTitle)) {
			argument = bundle.getSerializable(GeneralTopic);
			if (argument != null && argument instanceof LawType) {
				lawType = (LawType) argument;
			} else {
				throw new RuntimeException(
						"In case of showing all laws and finding in laws, law type should be set!");
			}
		}
		if (lawsListViewType.equals(LawsListViewType.SpecificTopicLaws)) {
			// Here "Parameter" must hold a Topic; in find mode the same key holds the String
			// phrase.
			argument = bundle.getSerializable("Parameter");
			if (argument != null && argument instanceof Topic) {
				topic = (Topic) argument;
			} else {
				throw new RuntimeException(
						"In case of showing laws of specific subject, topic should be set!");
			}
			argument = bundle.getSerializable("LawType");
			if (argument != null && argument instanceof LawType) {
				lawType = (LawType) argument;
			} else {
				throw new RuntimeException("GeneralTopic should be set!");

			}
		}
		if (lawsListViewType.equals(LawsListViewType.FindInLawsTitle)) {
			argument = bundle.getSerializable("Parameter");
			if (argument != null && argument instanceof String) {
				findPhrase = (String) argument;
			} else {
				throw new RuntimeException(
						"In case of find in laws list, find phrase should be set!");
			}
		}

		View view = inflater.inflate(R.layout.laws_list_fragment, container,
				false);

		quickReturnContainer = (QuickReturnContainer) view
				.findViewById(R.id.laws_list_quick_return_container);
		lawsList = (ListView) view.findViewById(R.id.laws_list);
		LinearLayout quickReturnView = (LinearLayout) view
				.findViewById(R.id.quick_return_layout);
		lawsListTitle = (TextView) view.findViewById(R.id.laws_list_title);
		UiUtils.setTypeface(lawsListTitle, FontType.DEFAULT);

		// An empty, non-selectable header row gives the quick-return container an offset view, and
		// it shifts list positions by one.
		FrameLayout pad = new FrameLayout(lawsList.getContext());
		lawsList.addHeaderView(pad, null, false);

		quickReturnContainer.setOffsetView(pad);
		quickReturnContainer.setObservedView(lawsList);
		quickReturnContainer.attachHeaderView(quickReturnView, true, false,
				false);
		quickReturnContainer.setupView();

		lawsList.setOnItemClickListener(mLawListItemClickListener);

		// The adapter must exist before the titles are set, because updateTabTitle reads its row
		// count.
		initListView();
		updateTabTitle();
		updateInnerTitle();

		return view;
	}

	/**
	 * Stores the order; once the adapter exists, the list is queried again at once.
	 */
	public void setOrder(Order order) {
		this.order = order;
		if (lawsListAdapter != null) {
			lawsListAdapter.notifyDataSetInvalidated();
		}
	}

	public void setLawFilter(LawFilter lawFilter) {
		this.lawFilter = lawFilter;
		// Before the view exists the filter is only stored; onCreateView shows the titles.
		if (lawsListAdapter != null) {
			lawsListAdapter.notifyDataSetInvalidated();
			updateTabTitle();
			updateInnerTitle();
		}
	}

	private void initListView() {
		lawsListAdapter = new LawsListAdapter();
		lawsList.setAdapter(lawsListAdapter);
	}

	/**
	 * The tab label is the law type title followed by the row count in parentheses, for example
	 * "title(12)" for twelve laws. Topic lists and hosts other than LawsListActivity get no tab
	 * update.
	 */
	private void updateTabTitle() {
		if (LawsListViewType.SpecificTopicLaws.equals(lawsListViewType)) {
			return;
		}
		FragmentActivity activity = getActivity();
		if (activity != null && activity instanceof LawsListActivity) {
			LawsListActivity lawsListActivity = (LawsListActivity) activity;
			lawsListActivity.updateTabTitle(LawsListFragment.this,
					getString(LawType.getTitleResId(lawType)) + "("
							+ lawsListAdapter.getCount() + ")");
		}
	}

	/**
	 * A topic list shows the topic title in its header; every other type hides the quick-return
	 * header instead.
	 */
	private void updateInnerTitle() {
		if (LawsListViewType.SpecificTopicLaws.equals(lawsListViewType)) {
			lawsListTitle.setText(topic.getTitle());
		} else {
			if (quickReturnContainer != null){
				quickReturnContainer.permanentlyHideQuickReturnHeader(0, false);
			}
		}
	}

	private OnItemClickListener mLawListItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// parent.getAdapter() is the list's wrapping adapter, so positions count the pad
			// header, whose data was passed as null; the null check skips that row.
			Law law = (Law) parent.getAdapter().getItem(position);
			if (law != null) {
				Intent showContentIntent = new Intent(getActivity(),
						LawContentViewActivity.class).putExtra(
						"law_id", law.getId());
				startActivity(showContentIntent);
			}
		}
	};

	/**
	 * Loads its data as soon as it is built, so the fragment's type, law type, topic and phrase
	 * must be set before it is created.
	 */
	class LawsListAdapter extends BaseAdapter {
		private List<Law> lawsListData;

		public LawsListAdapter() {
			updateDataFromService();
		}

		@Override
		public void notifyDataSetInvalidated() {
			updateDataFromService();
			super.notifyDataSetInvalidated();
		}

		@Override
		public int getCount() {
			return lawsListData.size();
		}

		@Override
		public Law getItem(int position) {
			return lawsListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are the laws' own ids, not positions.
			return getItem(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; only new rows are inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.laws_list_item_view, parent, false);
			}
			Law law = getItem(position);
			TextView title = (TextView) convertView
					.findViewById(R.id.law_title);
			TextView approvalAuthority = (TextView) convertView
					.findViewById(R.id.approval_authority);
			TextView approvalDate = (TextView) convertView
					.findViewById(R.id.approval_date);

			UiUtils.setDefaultTypeface(title);
			// Every text is converted to Persian digits with right-to-left direction before
			// display.
			CharSequence titleText = TextUtils.reshapeToPersianDigit(
					law.getTitle(), TextUtils.BIDI_RTL);
			// In find mode, matches of the phrase in the title are coloured with
			// highlighted_search_result.
			if (lawsListViewType.equals(LawsListViewType.FindInLawsTitle)) {
				titleText = TextUtils.findStringAndHighlight(titleText,
						findPhrase, getResources().getColor(R.color.highlighted_search_result));
			}
			title.setText(titleText);

			UiUtils.setDefaultTypeface(approvalAuthority);
			approvalAuthority.setText(TextUtils.reshapeToPersianDigit(law
					.getApprovalAuthority().getName(), TextUtils.BIDI_RTL));

			UiUtils.setDefaultTypeface(approvalDate);
			approvalDate.setText(TextUtils.reshapeToPersianDigit(
					law.getApprovalDate(), TextUtils.BIDI_RTL));
			return convertView;
		}

		private void updateDataFromService() {
			// Each view type uses its own service query; topic lists pass the topic id together
			// with the law type.
			switch (lawsListViewType) {
			case AllLaws:
				lawsListData = Service.getInstance().getLawsList(lawType,
						lawFilter, order);
				break;
			case SpecificTopicLaws:
				lawsListData = Service.getInstance().getLawsList(topic.getId(),
						lawType, lawFilter, order);
				break;
			case FindInLawsTitle:
				lawsListData = Service.getInstance().findInLawsList(lawType,
						lawFilter, order, findPhrase);
				break;
			}
		}
	}
}
