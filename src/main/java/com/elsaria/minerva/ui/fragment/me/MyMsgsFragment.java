/*
 * Shows reply push messages stored in the local greenDAO database, newest first, 30 per page.
 * MessageLoadTask counts and queries on an AsyncTask worker thread and then, back on the main
 * thread, either replaces the list at offset 0 or appends to it. loadMessages and onRefresh always
 * start at offset 0, while loadNextPage uses the number of messages already shown as the next
 * offset. totalCount, written by every query, is what canLoadMore compares against, and the
 * loading flag keeps next-page loads to one at a time.
 */
package com.elsaria.minerva.ui.fragment.me;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.elsaria.minerva.R;
import com.elsaria.minerva.data.db.PushMessage;
import com.elsaria.minerva.data.db.PushMessageDao;
import com.elsaria.minerva.data.db.UserDbService;
import com.elsaria.minerva.data.io.Expire;
import com.elsaria.minerva.ui.adapter.LoadMoreListener;
import com.elsaria.minerva.ui.adapter.PushMessageAdapter;
import com.elsaria.minerva.ui.widget.progress.GetRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class MyMsgsFragment extends Fragment implements GetRefreshLayout.OnRefreshListener {
    private static final String TAG = MyMsgsFragment.class.getSimpleName();
    public static MyMsgsFragment newInstance() {
        return new MyMsgsFragment();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_list, container, false);
        initViews(view);
        return view;
    }

    AQuery binder;
    View rootView;
    GetRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    PushMessageAdapter adapter;

    List<PushMessage> messages = new ArrayList<>();
    int page = 1;

    /**
     * Set in onPreExecute and cleared in onMessagesLoaded; only loadNextPage checks it.
     */
    boolean loading = false;

    private void initViews(View root) {
        this.rootView = root;
        binder = new AQuery(root);
        refreshLayout = (GetRefreshLayout) root.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerview);
        refreshLayout.setOnRefreshListener(this);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new PushMessageAdapter(messages, new LoadMoreListener() {
            @Override public void onLoadMore() {
                loadNextPage();
            }

            @Override public boolean canLoadMore() {
                // Offset-based: with 45 stored messages and 30 shown, 30 < 45 allows another page,
                // and once 45 are shown paging stops. totalCount is 0 until the first query
                // finishes.
                return messages.size() < totalCount;
            }
        });
        adapter.setFooterEnabled(true);
        recyclerView.setAdapter(adapter);
        // 30 days, though loadMessages ignores the value.
        loadMessages(Expire.MONTH, false);
    }

    /**
     * Rows per query, and also the divisor in getPageCount.
     */
    private static final int PAGE_SIZE = 30;
    /**
     * startIndex also picks the mode: 0 means a refresh that replaces messages, any other value
     * appends.
     */
    private class MessageLoadTask extends AsyncTask<Void, Void, List<PushMessage>> {
        private final String TAG = MessageLoadTask.class.getSimpleName();
        int startIndex;
        public MessageLoadTask(int startIndex) {
            this.startIndex = startIndex;
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            loading = true;
        }

        /**
         * Runs on the worker thread, so the database is not read on the main thread.
         */
        @Override protected List<PushMessage> doInBackground(Void... params) {
            return queryMessages(params);
        }

        @Override protected void onPostExecute(List<PushMessage> pushMessages) {
            onMessagesLoaded(pushMessages);
        }

        // Counts all reply messages, then queries one page of them starting at startIndex
        protected List<PushMessage> queryMessages(Void... params) {
            // Written on the worker thread and later read by canLoadMore on the main thread.
            totalCount =  UserDbService.getInstance(getActivity()).getPushMessageAction().getDao()
                .queryBuilder().where(PushMessageDao.Properties.Type.eq("msg.type.author.reply")).count();
            System.out.println("total:"+totalCount);
            QueryBuilder<PushMessage> builder = UserDbService.getInstance(getActivity()).getPushMessageAction().getDao().queryBuilder();
            // Newest first, then skip startIndex rows and take at most PAGE_SIZE; startIndex 30
            // yields the 31st to 60th newest replies.
            builder.orderDesc(PushMessageDao.Properties.Date);
            builder.offset(startIndex);
            builder.limit(PAGE_SIZE);
            builder.where(PushMessageDao.Properties.Type.eq("msg.type.author.reply"));
            builder.build();
            return builder.list();
        }


        protected void onMessagesLoaded(List<PushMessage> result) {
            loading = false;
            // A refresh stops the spinner, and with no rows it returns before clearing, so the
            // messages already shown stay.
            if (startIndex == 0) {
                refreshLayout.setRefreshing(false);
                if (result == null || result.isEmpty()) return;
                messages.clear();
            }
            if (result != null) {
                messages.addAll(result);
                adapter.notifyDataSetChanged();
            }
        }
    }

    long totalCount = 0;

    public int getPageCount() {
        // Float division rounded up: 45 messages give ceil(1.5) = 2 pages, and 0 give 0.
        return (int) Math.ceil(totalCount / (1.0f * PAGE_SIZE));
    }

    private void loadNextPage() {
        if (loading) return;
        // The count already shown is the offset of the next page, e.g. 30 after one full page.
        new MessageLoadTask(messages.size()).execute();
    }

    // Both arguments are currently unused; always reloads from the first message
    public void loadMessages(long interval, boolean refresh) {
        new MessageLoadTask(0).execute();
    }

    @Override public void onRefresh() {
        loadMessages(Expire.LIST, true);
    }

    /**
     * false; paging comes from the adapter's listener.
     */
    @Override public boolean isLoadMoreEnabled() {
        return false;
    }
}
