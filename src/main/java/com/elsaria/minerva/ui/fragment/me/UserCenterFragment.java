package com.elsaria.minerva.ui.fragment.me;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.a.a_2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.a.c_2;
import com.elsaria.minerva.R;
import com.elsaria.minerva.app.AppPreferences;
import com.elsaria.minerva.data.entity.User;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.event.EventBus;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.utils.Logger;

public class UserCenterFragment extends Fragment implements EventBus.UserChangeListener {

  a_2 holder;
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
    holder = new a_2(view);
    bindUserInfo();
    ((a_2)holder.c(R.id.btn_center_favorite)).a(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (AppPreferences.getInstance().getUser() == null) {
          Navigator.startLogin(v.getContext());
        } else {
          Navigator.startFavorites(v.getContext());
        }
      }
    });

    if (AppPreferences.getInstance().getUnreadLikeCount() > 0) {
      ((a_2)holder.c(R.id.indicator_unread_like)).f();
    } else {
      ((a_2)holder.c(R.id.indicator_unread_like)).d();
    }
    if (AppPreferences.getInstance().getUnreadCommentCount() > 0) {
      ((a_2)holder.c(R.id.indicator_unread_comment)).f();
    } else {
      ((a_2)holder.c(R.id.indicator_unread_comment)).d();
    }
    if (AppPreferences.getInstance().getUnreadSysCount() > 0) {
      ((a_2)holder.c(R.id.indicator_unread_sys)).f();
    } else {
      ((a_2)holder.c(R.id.indicator_unread_sys)).d();
    }
    if (AppPreferences.getInstance().getUnreadInteractCount() > 0) {
      ((a_2)holder.c(R.id.indicator_unread_interact)).f();
    } else {
      ((a_2)holder.c(R.id.indicator_unread_interact)).d();
    }

    ((a_2)holder.c(R.id.btn_center_comment)).a(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (currentUser == null) {
          Navigator.startLogin(v.getContext());
        } else {
          Navigator.startComments(v.getContext());
          AppPreferences.getInstance().clearUnreadCommentCount();
          ((a_2)holder.c(R.id.indicator_unread_comment)).d();
        }
      }
    });
    ((a_2)holder.c(R.id.btn_center_like)).a(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (currentUser == null) {
          Navigator.startLogin(v.getContext());
        } else {
          Navigator.startLikes(v.getContext());
          AppPreferences.getInstance().clearUnreadLikeCount();
          ((a_2)holder.c(R.id.indicator_unread_like)).d();
        }
      }
    });
    ((a_2)holder.c(R.id.btn_center_sys)).a(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Navigator.startMessages(v.getContext(), true);
        AppPreferences.getInstance().clearUnreadSysCount();
        ((a_2)holder.c(R.id.indicator_unread_sys)).d();
      }
    });
    ((a_2)holder.c(R.id.btn_center_intercat)).a(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (currentUser == null) {
          Navigator.startLogin(v.getContext());
        } else {
          Navigator.startMessages(v.getContext(), false);
          AppPreferences.getInstance().clearUnreadInteractCount();
          ((a_2)holder.c(R.id.indicator_unread_interact)).d();
        }
      }
    });

    ((a_2)holder.c(R.id.btn_center_huodong)).a(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (currentUser == null) {
          Navigator.startLogin(v.getContext());
        } else {
          String huodong = Action.SERVER
              + "/duiba/login?dbredirect=http%3A%2F%2Fhome.m.duiba.com.cn";
          Navigator.startWebPage(v.getContext(), huodong, "活动中心");
        }
      }
    });

    ((a_2)holder.c(R.id.btn_center_settings)).a(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Navigator.startSettings(getActivity());
      }
    });
  }

  private void bindUserInfo() {
    currentUser = AppPreferences.getInstance().getUser();
    if (currentUser != null) {
      SimpleDraweeView userDraweeView =
          (SimpleDraweeView) holder.c(R.id.image_avatar_icon).b();
      if (!TextUtils.isEmpty(currentUser.getIcon())) {
        userDraweeView.setImageURI(Uri.parse(currentUser.getIcon()));
      }
      ((a_2)holder.c(R.id.tv_avatar_nickanme)).a((CharSequence) currentUser.getNickname());
      ((a_2)holder.c(R.id.tv_avatar_desc)).a((CharSequence) currentUser.getIntroduction());
    } else {
      SimpleDraweeView draweeView =
          (SimpleDraweeView) holder.c(R.id.image_avatar_icon).b();
      draweeView.setImageURI(Uri.parse("res://com.elsaria.minerva/" + R.drawable.ic_avatar));

      ((a_2)holder.c(R.id.tv_avatar_nickanme)).f(R.string.not_login);
      ((a_2)holder.c(R.id.tv_avatar_desc)).f(R.string.default_share_digest);
    }

    ((a_2)holder.c(R.id.image_avatar_icon)).a(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (currentUser != null) {
          Navigator.startUserProfile(getActivity(), currentUser);
        } else {
          Navigator.startLogin((Context) getActivity());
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
        (SimpleDraweeView) holder.c(R.id.image_avatar_icon).b();
    if (!TextUtils.isEmpty(currentUser.getIcon())) {
      userDraweeView.setImageURI(Uri.parse(currentUser.getIcon()));
    }
  }

  @Override public void onNicknameChanged(String nickname) {
    this.currentUser.setNickname(nickname);

    ((a_2)holder.c(R.id.tv_avatar_nickanme)).a((CharSequence) currentUser.getNickname());
  }

  @Override public void onIntroductionChanged(String intro) {
    this.currentUser.setIntroduction(intro);
    ((a_2)holder.c(R.id.tv_avatar_desc)).a((CharSequence) intro);
  }

  @Override public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if (isAdded()) {
      if (hidden) {
        c_2.b("GET-ME");
      } else {
        c_2.a("GET-ME");
      }
    }
  }
}
