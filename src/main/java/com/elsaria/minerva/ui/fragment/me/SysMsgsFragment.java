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

public class SysMsgsFragment extends Fragment implements GetRefreshLayout.OnRefreshListener {

  private static final String TAG = SysMsgsFragment.class.getSimpleName();
  private static final int PAGE_SIZE = 30;
  AQuery pageHelper;
  View rootView;
  LinearLayoutManager layoutManager;
  GetRefreshLayout refreshLayout;
  RecyclerView recyclerView;
  PushMessageAdapter adapter;
  List<PushMessage> messages = new ArrayList<>();
  int page = 1;
  boolean loading = false;
  long totalCount = 0;

  public static SysMsgsFragment newInstance() {
    SysMsgsFragment fragment = new SysMsgsFragment();
    return fragment;
  }

  public SysMsgsFragment() {
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_common_list, container, false);
    initViews(view);
    return view;
  }

  private void initViews(View rootView) {
    this.rootView = rootView;
    this.pageHelper = new AQuery(this.rootView);
    this.refreshLayout = (GetRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
    this.recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);

    this.refreshLayout.setOnRefreshListener(this);
    this.recyclerView.setHasFixedSize(true);
    this.layoutManager = new LinearLayoutManager(getActivity());
    this.recyclerView.setLayoutManager(this.layoutManager);
    this.recyclerView.setItemAnimator(new DefaultItemAnimator());
    this.adapter = new PushMessageAdapter(messages, new LoadMoreListener() {
      @Override public void onLoadMore() {
        SysMsgsFragment.this.loadMore();
      }

      @Override public boolean canLoadMore() {
        return messages.size() < totalCount;
      }
    });
    this.recyclerView.setAdapter(this.adapter);
    this.loadMessages(Expire.MONTH, false);
  }

  // Always reloads the first page from the local database; the arguments are not used.
  public void loadMessages(long expired, boolean isCache) {
    new LoadMessagesTask(0).execute();
  }

  public int getPageCount() {
    return (int) Math.ceil((float) this.totalCount / (float) PAGE_SIZE);
  }

  private void loadMore() {
    if (loading) return;
    new LoadMessagesTask(messages.size()).execute();
  }

  @Override public void onRefresh() {
    this.loadMessages(Expire.LIST, true);
  }

  @Override public boolean isLoadMoreEnabled() {
    return false;
  }

  private class LoadMessagesTask extends AsyncTask<Void, Void, List<PushMessage>> {
    private final String TAG = LoadMessagesTask.class.getSimpleName();
    int offset;

    public LoadMessagesTask(int offset) {
      this.offset = offset;
    }

    @Override protected void onPreExecute() {
      super.onPreExecute();
      loading = true;
    }

    @Override protected List<PushMessage> doInBackground(Void... params) {
      totalCount = UserDbService.getInstance(getActivity())
          .
              getPushMessageAction().getDao().queryBuilder()
          .
          where(PushMessageDao.Properties.Type.notEq("msg.type.author.reply"))
              .count();

      QueryBuilder<PushMessage> qb =
          UserDbService.getInstance(getActivity()).getPushMessageAction().getDao().queryBuilder();
      qb.orderDesc(PushMessageDao.Properties.Date);
      qb.offset(offset);
      qb.limit(PAGE_SIZE);
      qb.where(PushMessageDao.Properties.Type.notEq("msg.type.author.reply"));
      qb.build();
      List<PushMessage> list = qb.list();
      return list;
    }

    @Override protected void onPostExecute(List<PushMessage> pushMessages) {
      updateList(pushMessages);
    }

    protected void updateList(List<PushMessage> result) {
      loading = false;
      if (offset == 0) {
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
}
