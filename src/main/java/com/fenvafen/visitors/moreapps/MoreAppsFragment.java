/*
 * Shows a pull-to-refresh list of apps fetched as JSON, and opens an app's link in the browser
 * when its row is tapped. onCreateView wires the list and refresh gesture, then calls
 * startFetching if the shared apps list is empty. startFetching shows the loading view and
 * requests data. parseMoreApps appends each object to apps, reports the count to the hosting
 * MainScreen, and rebinds a fresh ItemAdapter. The apps list outlives the view, so a recreated
 * view reuses the fetched entries without a new request.
 */
package com.fenvafen.visitors.moreapps;

import android.inconnection.ConnectionManager;
import android.models.BaseObject;
import android.models.adapters.ItemAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.utils.Utils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenvafen.visitors.MainScreen;
import com.fenvafen.visitors.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreAppsFragment extends Fragment {

    /**
     * Backs the adapter and the click handler, so row positions index straight into it; it is
     * cleared only by the refresh gesture.
     */
    public List<BaseObject> apps = new ArrayList<BaseObject>(0);
    private View contentView;
    private ListView listView;
    private SwipeRefreshLayout swipeLayout;

    public static MoreAppsFragment newInstance(String param1, String param2) {
        MoreAppsFragment fragment = new MoreAppsFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    public MoreAppsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        contentView = inflater.inflate(R.layout.moreapps_list, container, false);
        listView = (ListView) contentView.findViewById(R.id.listView);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because parseMoreApps only ever adds FenvafenApp instances.
                FenvafenApp app = (FenvafenApp) apps.get(position);
                Utils.startBrowser(app.getLink(), getActivity());
            }
        });
        // Hides the loading view by default; startFetching shows it again when a fetch is needed.
        stopAnim();

        swipeLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_container);

        // Setup refresh listener which triggers new data loading
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing first matters because parseMoreApps appends rather than replaces, so
                // without it a refresh would duplicate every entry.
                apps.clear();

                ItemAdapter adapter = (ItemAdapter) listView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();


                // After a 2000 ms pause, the swipe spinner is stopped and the fetch starts, so the
                // avloading view takes over as the progress indicator.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(false);
                        startFetching();
                    }
                }, 2000);
            }
        });

        // A fetch happens only on the first view creation, or after a refresh emptied the list
        // with no response yet.
        if (apps.size() == 0) {
            startFetching();
        } else {
            ItemAdapter itemAdapter = new ItemAdapter(getActivity(), apps);
            listView.setAdapter(itemAdapter);
        }
        return contentView;
    }

    private void startFetching() {
        startAnim();
        // Both callbacks end in stopAnim, either directly or through parseMoreApps, so the loading
        // view never stays visible after a reply.
        ConnectionManager.sharedManger(getActivity()).getMoreApps(getActivity(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("getMoreApps", response.toString());
                parseMoreApps(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                stopAnim();
            }
        });
    }

    private void parseMoreApps(JSONObject jObjectModel) {
        // optJSONArray yields null when "data" is missing or is not an array, which skips parsing
        // but still rebinds and hides the loader below.
        JSONArray data = jObjectModel.optJSONArray("data");
        // isAdded guards the MainScreen cast, since a response can arrive after the fragment was
        // detached.
        if (data != null && isAdded()) {
            MainScreen mainScreen = (MainScreen) getActivity();
            if (mainScreen!=null){
                // The raw array length is passed, so with 5 entries of which one is not an object,
                // the count is 5 while apps grows by 4.
                mainScreen.setupTabNumber(data.length());
            }
            for (int x = 0; x < data.length(); x++) {
                JSONObject jObject = data.optJSONObject(x);
                if (jObject != null) {
                    FenvafenApp model = new FenvafenApp();
                    model.deserialize(jObject);
                    apps.add(model);
                }
            }
        }

        // Runs for every response, including one without data, rebinding the adapter to the
        // current contents of apps.
        ItemAdapter itemAdapter = new ItemAdapter(getActivity(), apps);
        listView.setAdapter(itemAdapter);
        stopAnim();
    }

    /**
     * Both helpers need contentView, so they are only valid once onCreateView has run.
     */
    void startAnim() {
        contentView.findViewById(R.id.avloading).setVisibility(View.VISIBLE);
    }

    void stopAnim() {
        contentView.findViewById(R.id.avloading).setVisibility(View.GONE);
    }
}
