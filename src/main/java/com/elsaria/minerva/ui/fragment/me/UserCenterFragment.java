package com.elsaria.minerva.ui.fragment.me;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.elsaria.minerva.R;
import com.elsaria.minerva.app.AppPreferences;
import com.elsaria.minerva.data.entity.User;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.event.EventBus;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.utils.Logger;

public class UserCenterFragment extends Fragment implements EventBus.UserChangeListener {

  AQuery holder;
  User currentUser;

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBus.getInstance().register(this);
  }

  @Override @Nullable public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.activity_user_center, container, false);
    initButtons(view);
    return view;
  }

  private void initButtons(View view) {
    holder = new AQuery(view);
    bindUserInfo();
    holder.id(R.id.btn_center_favorite).clicked(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (AppPreferences.getInstance().getUser() == null) {
          Navigator.startLogin(v.getContext());
        } else {
          Navigator.startMyFavorite(v.getContext());
        }
      }
    });

    if (AppPreferences.getInstance().getUnreadCommentLikeCount() > 0) {
      holder.id(R.id.indicator_unread_like).visible();
    } else {
      holder.id(R.id.indicator_unread_like).gone();
    }
    if (AppPreferences.getInstance().getUnreadCommentReplyCount() > 0) {
      holder.id(R.id.indicator_unread_comment).visible();
    } else {
      holder.id(R.id.indicator_unread_comment).gone();
    }
    if (AppPreferences.getInstance().getUnreadSysMsgCount() > 0) {
      holder.id(R.id.indicator_unread_sys).visible();
    } else {
      holder.id(R.id.indicator_unread_sys).gone();
    }
    if (AppPreferences.getInstance().getUnreadAuthorMsgCount() > 0) {
      holder.id(R.id.indicator_unread_interact).visible();
    } else {
      holder.id(R.id.indicator_unread_interact).gone();
    }

    holder.id(R.id.btn_center_comment).clicked(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (currentUser == null) {
          Navigator.startLogin(v.getContext());
        } else {
          Navigator.startCommentCenter(v.getContext());
          AppPreferences.getInstance().clearUnreadCommentReplyCount();
          holder.id(R.id.indicator_unread_comment).gone();
        }
      }
    });
    holder.id(R.id.btn_center_like).clicked(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (currentUser == null) {
          Navigator.startLogin(v.getContext());
        } else {
          Navigator.startLikeMeList(v.getContext());
          AppPreferences.getInstance().clearUnreadCommentLikeCount();
          holder.id(R.id.indicator_unread_like).gone();
        }
      }
    });
    holder.id(R.id.btn_center_sys).clicked(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Navigator.startMsg(v.getContext(), true);
        AppPreferences.getInstance().clearUnreadSysMsgCount();
        holder.id(R.id.indicator_unread_sys).gone();
      }
    });
    holder.id(R.id.btn_center_intercat).clicked(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (currentUser == null) {
          Navigator.startLogin(v.getContext());
        } else {
          Navigator.startMsg(v.getContext(), false);
          AppPreferences.getInstance().clearUnreadAuthorMsgCount();
          holder.id(R.id.indicator_unread_interact).gone();
        }
      }
    });

    holder.id(R.id.btn_center_huodong).clicked(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (currentUser == null) {
          Navigator.startLogin(v.getContext());
        } else {
          String huodong = Action.SERVER
              + "/duiba/login?dbredirect=http%3A%2F%2Fhome.m.duiba.com.cn";
          Navigator.startWebView(v.getContext(), huodong, "活动中心");
        }
      }
    });

    holder.id(R.id.btn_center_settings).clicked(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Navigator.startSettings(getActivity());
      }
    });
  }

  private void bindUserInfo() {
    currentUser = AppPreferences.getInstance().getUser();
    if (currentUser != null) {
      SimpleDraweeView userDraweeView =
          (SimpleDraweeView) holder.id(R.id.image_avatar_icon).getView();
      if (!TextUtils.isEmpty(currentUser.getIcon())) {
        userDraweeView.setImageURI(Uri.parse(currentUser.getIcon()));
      }
      holder.id(R.id.tv_avatar_nickanme).text(currentUser.getNickname());
      holder.id(R.id.tv_avatar_desc).text(currentUser.getIntroduction());
    } else {
      SimpleDraweeView draweeView =
          (SimpleDraweeView) holder.id(R.id.image_avatar_icon).getView();
      draweeView.setImageURI(Uri.parse("res://com.elsaria.minerva/" + R.drawable.ic_avatar));

      holder.id(R.id.tv_avatar_nickanme).text(R.string.not_login);
      holder.id(R.id.tv_avatar_desc).text(R.string.default_share_digest);
    }

    holder.id(R.id.image_avatar_icon).clicked(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (currentUser != null) {
          Navigator.startUserInfoDetail(getActivity(), currentUser);
        } else {
          Navigator.startLogin(getActivity());
        }
      }
    });
  }

  @Override public void onDestroy() {
    super.onDestroy();
    EventBus.getInstance().unregister(this);
  }

  @Override public void onUserUpdated(User user) {

  }

  @Override public void onUserLogin(User user) {
    this.currentUser = user;
    bindUserInfo();
  }

  @Override public void onUserLogout() {
    this.currentUser = null;
    bindUserInfo();
  }

  @Override public void onIconChanged(String iconUrl) {
    this.currentUser.setFullHeadUrl(iconUrl);
    Logger.log("UserCenterFragment",
        "onUserIconNicknameChanged:" + currentUser.getIcon());
    SimpleDraweeView userDraweeView =
        (SimpleDraweeView) holder.id(R.id.image_avatar_icon).getView();
    if (!TextUtils.isEmpty(currentUser.getIcon())) {
      userDraweeView.setImageURI(Uri.parse(currentUser.getIcon()));
    }
  }

  @Override public void onNicknameChanged(String nickname) {
    this.currentUser.setNickname(nickname);

    holder.id(R.id.tv_avatar_nickanme).text(currentUser.getNickname());
  }

  @Override public void onIntroductionChanged(String intro) {
    this.currentUser.setIntroduction(intro);
    holder.id(R.id.tv_avatar_desc).text(intro);
  }

  @Override public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if (isAdded()) {
      if (hidden) {
        MobclickAgent.onPageEnd("GET-ME");
      } else {
        MobclickAgent.onPageStart("GET-ME");
      }
    }
  }
}
