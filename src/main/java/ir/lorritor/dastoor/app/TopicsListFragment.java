/*
 * Lists the topics of one law type and opens the matching law list when a topic is tapped.
 * onCreateView first reads the LawType from the arguments, then inflates a ListView and attaches
 * an adapter whose constructor fetches topics for that type. The type must therefore be set before
 * initListView runs. The click listener puts the tapped Topic and the same LawType into the intent
 * for LawsListActivity.
 */
package ir.lorritor.dastoor.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.lawservice.Service;
import ir.lorritor.dastoor.lawservice.model.LawType;
import ir.lorritor.dastoor.lawservice.model.Topic;
import ir.lorritor.dastoor.util.UiUtils;

import java.io.Serializable;
import java.util.List;

import org.gardavan.util.TextUtils;

public class TopicsListFragment extends Fragment {

    private ListView topicsList;
    private TopicsListAdapter topicsListAdapter;

    private LawType lawType;

    /**
     * Arguments key under which the hosting activity stores the LawType as a Serializable.
     */
    static public final String GeneralTopic = "GeneralTopic";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {

        Serializable serializable = getArguments().getSerializable(GeneralTopic);
        // A missing or non-LawType argument stops view creation with a RuntimeException.
        if (serializable == null || !(serializable instanceof LawType))
            throw new RuntimeException("GeneralTopic should be set!");
        lawType = (LawType) serializable;

        topicsList = (ListView) inflater.inflate(R.layout.topics_list_fragment, container, false);
        initListView();

        return topicsList;
    }

    private void initListView() {

        topicsListAdapter = new TopicsListAdapter();
        topicsList.setAdapter(topicsListAdapter);

        topicsList.setOnItemClickListener(mTopicListItemClickListener);

    }

    class TopicsListAdapter extends BaseAdapter {

        /**
         * Loaded once in the constructor; nothing in this adapter reloads it afterwards.
         */
        private List<Topic> topicsListData;

        public TopicsListAdapter() {

            topicsListData = Service.getInstance().getTopicList(lawType);
        }

        @Override
        public int getCount() {

            return topicsListData.size();
        }

        @Override
        public Topic getItem(int position) {

            return topicsListData.get(position);
        }

        @Override
        public long getItemId(int position) {

            // Row ids come from the topic's own id, not from its position.
            return getItem(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses a recycled row when the list offers one; the typeface and text are still set
            // on every bind, because a recycled row still shows the previous topic's title.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.topics_list_item_view, parent, false);
            }

            TextView itemTitle = (TextView) convertView.findViewById(R.id.topic_title);
            UiUtils.setDefaultTypeface(itemTitle);
            // Digits in the title are turned into Persian digits with right-to-left direction
            // before display.
            itemTitle.setText(
                    TextUtils.reshapeToPersianDigit(
                            getItem(position).getTitle(),
                            TextUtils.BIDI_RTL
                    )
            );

            return convertView;
        }
    }

    private AdapterView.OnItemClickListener mTopicListItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            // The Topic itself is passed as the "Parameter" extra, so Topic must be Serializable
            // or Parcelable for this putExtra to compile.
            Intent intent = new Intent(getActivity(), LawsListActivity.class)
                    .putExtra("LawsListViewTypeArg", LawsListActivity.LawsListViewType.SpecificTopicLaws)
                    .putExtra("Parameter", topicsListAdapter.getItem(position))
                    .putExtra("LawType", lawType);

            startActivity(intent);

        }
    };
}
