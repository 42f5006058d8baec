/*
 * Serves the Flutter side's follow, fan, relation, artist, author-identity and blacklist calls.
 * handleFollowCall matches the method name, decodes the protobuf bytes in call.arguments into the
 * matching Relation request, and calls FollowRelationManager or MusicInfoApi. It then answers
 * result with the serialized Relation response. Every reply goes through result.success, and
 * errors travel in the response base built by MusicProtoConverter rather than through
 * result.error. Follow and unfollow share followOrUnfollow, which runs at once when a user is
 * signed in, or otherwise from the Runnable in a LoginCompleteEvent posted after the login page
 * opens.
 */
package com.zaltatro.android.app.remixflutter.channel.handler;

import com.google.protobuf.InvalidProtocolBufferException;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.minigame.home.LoginCompleteEvent;
import com.zaltatro.android.app.remixflutter.bridge2.MusicProtoConverter;
import com.zaltatro.android.app.remixflutter.channel.api.MusicInfoApi;
import com.zaltatro.android.app.remixflutter.channel.api.MusicInfoEntity;
import com.zaltatro.android.app.remixflutter.channel.proto.Relation;
import com.zaltatro.android.app.remixflutter.follow.FollowRelationManager;
import com.zaltatro.android.app.remixflutter.follow.data.AllFollowListData;
import com.zaltatro.android.app.remixflutter.follow.data.FollowListResponse;
import com.zaltatro.android.app.remixflutter.follow.data.MyFansListResult;
import com.zaltatro.android.app.remixflutter.follow.data.OtherFansListrResult;
import com.zaltatro.android.app.remixflutter.follow.data.OtherFollowListResult;
import com.zaltatro.android.app.remixflutter.follow.data.UserInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;

import de.greenrobot.event.EventBus;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 关注模块 MethodChannel 处理器
 *
 * 处理关注/粉丝列表、关注与取关、关系查询、歌手信息、作者身份及黑名单相关调用；
 * 未登录时先打开登录页，并通过 EventBus 在登录完成后继续关注操作。
 */
public class FollowChannelHandler {

    /**
     * Dispatches on call.method through an if/else chain. Each known branch casts call.arguments
     * to a byte array, so Flutter must send the serialized request message for that method. The
     * boolean only tells the caller that the name was recognised, not that the work succeeded,
     * because answers arrive later from callbacks or Rx subscribers. It returns false only when no
     * branch matches.
     */
    public static boolean handleFollowCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("getFollowingUser")) {
            try {
                Relation.FollowingUserRequest request =
                        Relation.FollowingUserRequest.parseFrom((byte[]) call.arguments);
                // A userId of 0, which protobuf also returns when the field is unset, selects the
                // signed-in user's own list, loaded through loadLocalFollowList without paging.
                // Any other id asks the server for one page of that user's following list.
                if (request.getUserId() == 0) {
                    // 加载自己的关注列表
                    rx.Observable.just((Object) null)
                            .subscribeOn(Schedulers.io())
                            .map(new Func1<Object, AllFollowListData>() {
                                @Override
                                public AllFollowListData call(Object o) {
                                    // Runs on a Schedulers.io() thread because subscribeOn(io) is
                                    // set on the just(null) seed, whose only job is to start the
                                    // chain. A null return is passed downstream as a value and is
                                    // handled by the subscriber rather than ending the stream.
                                    return FollowRelationManager.loadLocalFollowList();
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<AllFollowListData>() {
                                @Override
                                public void call(AllFollowListData followList) {
                                    // A null list is reported as a failure and the return skips
                                    // the conversion below. A non-null list is only logged here
                                    // before being converted.
                                    if (followList != null) {
                                        DebugLog.log("FollowProtocolV2", followList.toString());
                                    } else {
                                        // The failure reply sets only the base, with code -1 and
                                        // the network hint. No MyList is attached.
                                        result.success(Relation.FollowingUserResponse.newBuilder()
                                                .setBase(MusicProtoConverter.buildResponseBase(-1, "请检查网络"))
                                                .build().toByteArray());
                                        return;
                                    }

                                    List<Relation.RelationUser> relationUsers = new ArrayList<>();
                                    // Each saved user becomes one RelationUser. A getStatus()
                                    // above 0 marks an artist, which also carries getSingerid() as
                                    // artistId; status 0 or below gives a plain user with no
                                    // artistId. For example, status 2 gives type artist and status
                                    // 0 gives type user.
                                    for (UserInfo userInfo : followList.getUserSaveInfos()) {
                                        relationUsers.add(
                                                userInfo.getStatus() > 0
                                                    ? Relation.RelationUser.newBuilder()
                                                        .setIcon(userInfo.getPic())
                                                        .setType(Relation.RelationUser.Type.artist)
                                                        .setUserId(userInfo.getUserid())
                                                        .setArtistId(userInfo.getSingerid())
                                                        .setNickName(userInfo.getNickname())
                                                        .build()
                                                    : Relation.RelationUser.newBuilder()
                                                        .setUserId(userInfo.getUserid())
                                                        .setIcon(userInfo.getPic())
                                                        .setType(Relation.RelationUser.Type.user)
                                                        .setNickName(userInfo.getNickname())
                                                        .build()
                                        );
                                    }

                                    // The own-list reply fills only MyList and carries no page,
                                    // noMore or total fields, because this branch does no paging.
                                    Relation.FollowingUserResponse.Builder responseBuilder =
                                            Relation.FollowingUserResponse.newBuilder();
                                    // buildDefaultResponseBase marks success. It is set before the
                                    // list, so every successful reply carries a base.
                                    responseBuilder.setBase(MusicProtoConverter.buildDefaultResponseBase());
                                    Relation.MyList.Builder myListBuilder = Relation.MyList.newBuilder();
                                    myListBuilder.addAllUserList(relationUsers);
                                    responseBuilder.setMyList(myListBuilder.build());
                                    // The message is serialized with toByteArray because the
                                    // channel carries protobuf bytes, and this runs on the main
                                    // thread thanks to observeOn above.
                                    result.success(responseBuilder.build().toByteArray());
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable t) {
                                    DebugLog.log("FollowProtocolV2", t.getMessage());
                                    // An error raised by the load ends the stream here and gets
                                    // the same -1 base as a null list, so Flutter sees one failure
                                    // shape for both cases.
                                    result.success(Relation.FollowingUserResponse.newBuilder()
                                            .setBase(MusicProtoConverter.buildResponseBase(-1, "请检查网络"))
                                            .build().toByteArray());
                                }
                            });
                } else {
                    // 加载他人关注列表
                    int page = request.getPage();
                    // page and pageSize are passed to the server as given, with no clamping or
                    // defaulting here.
                    int pageSize = request.getPageSize();
                    // The builder is final so the anonymous callbacks can fill it. It is created
                    // before the request starts and is serialized only inside a callback.
                    final Relation.FollowingUserResponse.Builder responseBuilder =
                            Relation.FollowingUserResponse.newBuilder();
                    // getOtherFollowList receives the target user's id with the paging values. Its
                    // onSuccess or onFailure produces the single answer to result.
                    FollowRelationManager.getOtherFollowList(
                            request.getUserId(), page, pageSize,
                            new FollowRelationManager.OtherFollowListCallback() {
                                @Override
                                public void onSuccess(OtherFollowListResult otherFollowList) {
                                    List<Relation.RelationUser> relationUsers = new ArrayList<>();
                                    // Data that is null is reported with the -1 network base, even
                                    // though onSuccess was called. Non-null data with a null user
                                    // list still succeeds, with an empty list and the page fields
                                    // filled in.
                                    if (otherFollowList.data != null) {
                                        responseBuilder.setBase(MusicProtoConverter.buildDefaultResponseBase());
                                        if (otherFollowList.data.getUserInfos() != null) {
                                            for (UserInfo userInfo : otherFollowList.data.getUserInfos()) {
                                                relationUsers.add(
                                                        userInfo.getStatus() > 0
                                                            ? Relation.RelationUser.newBuilder()
                                                                .setIcon(userInfo.getPic())
                                                                .setType(Relation.RelationUser.Type.artist)
                                                                .setArtistId(userInfo.getSingerid())
                                                                .setUserId(userInfo.getUserid())
                                                                .setNickName(userInfo.getNickname())
                                                                .build()
                                                            : Relation.RelationUser.newBuilder()
                                                                .setUserId(userInfo.getUserid())
                                                                .setIcon(userInfo.getPic())
                                                                .setType(Relation.RelationUser.Type.user)
                                                                .setNickName(userInfo.getNickname())
                                                                .build()
                                                );
                                            }
                                        }
                                        // The entries go into OtherList rather than MyList, so
                                        // Flutter tells the paged other-user reply apart from the
                                        // own-list reply by which field is set.
                                        Relation.OtherList.Builder otherListBuilder =
                                                Relation.OtherList.newBuilder();
                                        otherListBuilder.addAllUserList(relationUsers);
                                        otherListBuilder.setPage(otherFollowList.data.getPage());
                                        // noMore is derived from nextpage: nextpage 0 means no
                                        // further page, so noMore is true, while any other value,
                                        // for example 3, gives false.
                                        otherListBuilder.setNoMore(otherFollowList.data.getNextpage() == 0);
                                        // page, pageSize and total are copied from the server
                                        // payload rather than from the request, so they describe
                                        // the page actually served.
                                        otherListBuilder.setPageSize(otherFollowList.data.getPagesize());
                                        otherListBuilder.setTotal(otherFollowList.data.getTotal());
                                        responseBuilder.setOtherList(otherListBuilder.build());
                                    } else {
                                        responseBuilder.setBase(
                                                MusicProtoConverter.buildResponseBase(-1, "请检查网络"));
                                    }
                                    // Both outcomes of the data check are serialized from the same
                                    // builder in one success call.
                                    result.success(responseBuilder.build().toByteArray());
                                }

                                @Override
                                public void onFailure(int errorCode, String errorMsg) {
                                    // A null message is replaced with the network hint so the base
                                    // always has text. The error code from the manager is kept
                                    // unchanged.
                                    if (errorMsg == null) errorMsg = "请检查网络";
                                    responseBuilder.setBase(
                                            MusicProtoConverter.buildResponseBase(errorCode, errorMsg));
                                    result.success(responseBuilder.build().toByteArray());
                                }
                            }
                    );
                }
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return true;
        } else if (call.method.equals("getFollowUser")) {
            try {
                Relation.FollowerUserRequest request =
                        Relation.FollowerUserRequest.parseFrom((byte[]) call.arguments);
                // getFollowUser returns fan lists and uses the same userId-0 rule as
                // getFollowingUser. Here both branches page through the server: the own list
                // through getMyFansList, which takes no user id, and another user's list through
                // getOtherFansList.
                if (request.getUserId() == 0) {
                    int page = request.getPage();
                    int pageSize = request.getPageSize();
                    final Relation.FollowerUserResponse.Builder responseBuilder =
                            Relation.FollowerUserResponse.newBuilder();
                    FollowRelationManager.getMyFansList(
                            page, pageSize,
                            new FollowRelationManager.MyFansListCallback() {
                                @Override
                                public void onSuccess(MyFansListResult myFansList) {
                                    List<Relation.RelationUser> relationUsers = new ArrayList<>();
                                    if (myFansList.data != null) {
                                        // Same conversion as the following lists: null data
                                        // becomes the -1 base, and a status above 0 yields an
                                        // artist entry with artistId.
                                        responseBuilder.setBase(MusicProtoConverter.buildDefaultResponseBase());
                                        if (myFansList.data.getUserInfos() != null) {
                                            for (UserInfo userInfo : myFansList.data.getUserInfos()) {
                                                relationUsers.add(
                                                        userInfo.getStatus() > 0
                                                            ? Relation.RelationUser.newBuilder()
                                                                .setIcon(userInfo.getPic())
                                                                .setType(Relation.RelationUser.Type.artist)
                                                                .setArtistId(userInfo.getSingerid())
                                                                .setUserId(userInfo.getUserid())
                                                                .setNickName(userInfo.getNickname())
                                                                .build()
                                                            : Relation.RelationUser.newBuilder()
                                                                .setUserId(userInfo.getUserid())
                                                                .setIcon(userInfo.getPic())
                                                                .setType(Relation.RelationUser.Type.user)
                                                                .setNickName(userInfo.getNickname())
                                                                .build()
                                                );
                                            }
                                        }
                                        // Fan pages reuse the OtherList message even for the
                                        // signed-in user, so Flutter reads paging the same way in
                                        // both fan branches.
                                        Relation.OtherList.Builder otherListBuilder =
                                                Relation.OtherList.newBuilder();
                                        otherListBuilder.addAllUserList(relationUsers);
                                        otherListBuilder.setPage(myFansList.data.getPage());
                                        // Same rule as above: nextpage 0 sets noMore to true.
                                        otherListBuilder.setNoMore(myFansList.data.getNextpage() == 0);
                                        otherListBuilder.setPageSize(myFansList.data.getPagesize());
                                        otherListBuilder.setTotal(myFansList.data.getTotal());
                                        responseBuilder.setOtherList(otherListBuilder.build());
                                    } else {
                                        responseBuilder.setBase(
                                                MusicProtoConverter.buildResponseBase(-1, "请检查网络"));
                                    }
                                    result.success(responseBuilder.build().toByteArray());
                                }

                                @Override
                                public void onFailure(int errorCode, String errorMsg) {
                                    if (errorMsg == null) errorMsg = "请检查网络";
                                    responseBuilder.setBase(
                                            MusicProtoConverter.buildResponseBase(errorCode, errorMsg));
                                    result.success(responseBuilder.build().toByteArray());
                                }
                            }
                    );
                } else {
                    int page = request.getPage();
                    // The request's long userId is passed with page and pageSize unchanged to
                    // fetch that user's fans.
                    long userId = request.getUserId();
                    int pageSize = request.getPageSize();
                    final Relation.FollowerUserResponse.Builder responseBuilder =
                            Relation.FollowerUserResponse.newBuilder();
                    FollowRelationManager.getOtherFansList(
                            userId, page, pageSize,
                            new FollowRelationManager.OtherFansListCallback() {
                                @Override
                                public void onSuccess(OtherFansListrResult otherFansList) {
                                    List<Relation.RelationUser> relationUsers = new ArrayList<>();
                                    if (otherFansList.data != null) {
                                        // Conversion and failure handling match the own-fans
                                        // branch exactly; only the manager call and result type
                                        // differ.
                                        responseBuilder.setBase(MusicProtoConverter.buildDefaultResponseBase());
                                        if (otherFansList.data.getUserInfos() != null) {
                                            for (UserInfo userInfo : otherFansList.data.getUserInfos()) {
                                                relationUsers.add(
                                                        userInfo.getStatus() > 0
                                                            ? Relation.RelationUser.newBuilder()
                                                                .setIcon(userInfo.getPic())
                                                                .setType(Relation.RelationUser.Type.artist)
                                                                .setArtistId(userInfo.getSingerid())
                                                                .setUserId(userInfo.getUserid())
                                                                .setNickName(userInfo.getNickname())
                                                                .build()
                                                            : Relation.RelationUser.newBuilder()
                                                                .setUserId(userInfo.getUserid())
                                                                .setIcon(userInfo.getPic())
                                                                .setType(Relation.RelationUser.Type.user)
                                                                .setNickName(userInfo.getNickname())
                                                                .build()
                                                );
                                            }
                                        }
                                        Relation.OtherList.Builder otherListBuilder =
                                                Relation.OtherList.newBuilder();
                                        otherListBuilder.addAllUserList(relationUsers);
                                        otherListBuilder.setPage(otherFansList.data.getPage());
                                        otherListBuilder.setNoMore(otherFansList.data.getNextpage() == 0);
                                        otherListBuilder.setPageSize(otherFansList.data.getPagesize());
                                        otherListBuilder.setTotal(otherFansList.data.getTotal());
                                        responseBuilder.setOtherList(otherListBuilder.build());
                                    } else {
                                        responseBuilder.setBase(
                                                MusicProtoConverter.buildResponseBase(-1, "请检查网络"));
                                    }
                                    result.success(responseBuilder.build().toByteArray());
                                }

                                @Override
                                public void onFailure(int errorCode, String errorMsg) {
                                    if (errorMsg == null) errorMsg = "请检查网络";
                                    responseBuilder.setBase(
                                            MusicProtoConverter.buildResponseBase(errorCode, errorMsg));
                                    result.success(responseBuilder.build().toByteArray());
                                }
                            }
                    );
                }
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return true;
        } else if (call.method.equals("follow")) {
            try {
                final Relation.FollowRequest request =
                        Relation.FollowRequest.parseFrom((byte[]) call.arguments);
                // Without a valid user, the login page is opened from the application context and
                // the follow is deferred. The request is captured as final so the Runnable inside
                // LoginCompleteEvent can send it later.
                if (!UserPrefs.hasValidUser()) {
                    NavigationUtils.startLoginFragment(KGCommonApplication.getContext(), "其他");
                    EventBus.getDefault().post(new LoginCompleteEvent(new Runnable() {
                        @Override
                        public void run() {
                            // The user is checked again inside the retry, so leaving the login
                            // page without signing in sends no follow and answers result with a
                            // failure base.
                            if (UserPrefs.hasValidUser()) {
                                followOrUnfollow(result, request);
                            } else {
                                result.success(Relation.FollowerUserResponse.newBuilder()
                                        .setBase(MusicProtoConverter.buildResponseBase(-1, "未登录"))
                                        .build().toByteArray());
                            }
                        }
                    }));
                    // Returning here keeps the follow from also being sent immediately. result is
                    // answered only from the Runnable.
                    return true;
                }
                // Signed-in users go straight to followOrUnfollow, whose callbacks answer result.
                followOrUnfollow(result, request);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return true;
        } else if (call.method.equals("checkFocusRelation")) {
            // Created outside the try so both callbacks of the relation lookup can fill and
            // serialize it.
            final Relation.checkRelationResponse.Builder responseBuilder =
                    Relation.checkRelationResponse.newBuilder();
            try {
                // Only the userId is read from the checkRelationRequest and is passed directly to
                // getRelationStatus.
                FollowRelationManager.getRelationStatus(
                        Relation.checkRelationRequest.parseFrom((byte[]) call.arguments).getUserId(),
                        new FollowRelationManager.RelationStatusCallback() {
                            @Override
                            public void onSuccess(int status) {
                                // The default base is set before status is mapped, so every
                                // onSuccess reply counts as a success, even for an unrecognised
                                // code.
                                responseBuilder.setBase(MusicProtoConverter.buildDefaultResponseBase());
                                // Codes 0 to 5 map one to one onto none, following, follower,
                                // friend, blocked and blocking. Any other value, such as 6 or -1,
                                // falls through to allBlock.
                                if (status == 0) {
                                    responseBuilder.setRelationType(Relation.RelationType.none);
                                } else if (status == 1) {
                                    responseBuilder.setRelationType(Relation.RelationType.following);
                                } else if (status == 2) {
                                    responseBuilder.setRelationType(Relation.RelationType.follower);
                                } else if (status == 3) {
                                    responseBuilder.setRelationType(Relation.RelationType.friend);
                                } else if (status == 4) {
                                    responseBuilder.setRelationType(Relation.RelationType.blocked);
                                } else if (status == 5) {
                                    responseBuilder.setRelationType(Relation.RelationType.blocking);
                                } else {
                                    responseBuilder.setRelationType(Relation.RelationType.allBlock);
                                }
                                result.success(responseBuilder.build().toByteArray());
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                // Unlike the list handlers, errorMsg is passed on without the
                                // network-hint default.
                                responseBuilder.setBase(
                                        MusicProtoConverter.buildResponseBase(errorCode, errorMsg));
                                result.success(responseBuilder.build().toByteArray());
                            }
                        }
                );
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return true;
        } else if (call.method.equals("getArtistInfo")) {
            try {
                Relation.ArtistInfoRequest request =
                        Relation.ArtistInfoRequest.parseFrom((byte[]) call.arguments);
                // Looks up an artist by artistId and returns the linked user id and follower
                // count.
                FollowRelationManager.getArtistInfo(
                        request.getArtistId(),
                        new FollowRelationManager.ArtistInfoCallback() {
                            @Override
                            public void onSuccess(long userId, int followNum) {
                                Relation.ArtistInfoResponse.Builder responseBuilder =
                                        Relation.ArtistInfoResponse.newBuilder();
                                responseBuilder.setBase(MusicProtoConverter.buildDefaultResponseBase());
                                // followNum is the int supplied by the manager and is written to
                                // the followerNum field; both setters return the builder, so they
                                // chain.
                                responseBuilder.setUserId(userId).setFollowerNum(followNum);
                                result.success(responseBuilder.build().toByteArray());
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                Relation.ArtistInfoResponse.Builder responseBuilder =
                                        Relation.ArtistInfoResponse.newBuilder();
                                // A null message gets the network hint, as in the list handlers.
                                if (errorMsg == null) errorMsg = "请检查网络";
                                responseBuilder.setBase(
                                        MusicProtoConverter.buildResponseBase(errorCode, errorMsg));
                                result.success(responseBuilder.build().toByteArray());
                            }
                        }
                );
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return true;
        } else if (call.method.equals("getAuthorIdentity")) {
            try {
                Relation.CheckAuthorIdentityRequest request =
                        Relation.CheckAuthorIdentityRequest.parseFrom((byte[]) call.arguments);
                // The comma-separated artistIds string is split into a list for one batched query;
                // for example "12,34" becomes ["12", "34"]. The fetch runs on an io thread and the
                // reply on the main thread.
                MusicInfoApi.fetchMusicInfo(
                        Arrays.asList(request.getArtistIds().split(",")))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<MusicInfoEntity>() {
                            @Override
                            public void call(MusicInfoEntity entity) {
                                Relation.CheckAuthorIdentityResponse.Builder responseBuilder =
                                        Relation.CheckAuthorIdentityResponse.newBuilder();
                                // The default base is set first and replaced only in the non-1
                                // branch.
                                responseBuilder.setBase(MusicProtoConverter.buildDefaultResponseBase());
                                // Status 1 marks success, and each returned bean becomes one
                                // AuthorIdentify, in the order of entity.getData(). Any other
                                // status replaces the base with the entity's errcode and error.
                                if (entity.getStatus() == 1) {
                                    for (MusicInfoEntity.MusicInfoBean data : entity.getData()) {
                                        Relation.AuthorIdentify.Builder identifyBuilder =
                                                Relation.AuthorIdentify.newBuilder();
                                        identifyBuilder.setAvatar(data.getAvatar());
                                        // The boolean musician flag is sent as an int, 1 for true
                                        // and 0 for false. The numeric user id and singer status
                                        // are sent as strings, matching the setter types of
                                        // AuthorIdentify.
                                        identifyBuilder.setIsMixesMusician(data.getIs_mixes_musician() ? 1 : 0);
                                        identifyBuilder.setSex(data.getSex());
                                        identifyBuilder.setSingerAvatar(data.getSinger_avatar());
                                        identifyBuilder.setSingerId(data.getSinger_id());
                                        identifyBuilder.setSingerName(data.getSinger_name());
                                        identifyBuilder.setUserId(String.valueOf(data.getUserid()));
                                        identifyBuilder.setSingerStatus(String.valueOf(data.getSinger_status()));
                                        identifyBuilder.setUserName(data.getUsername());
                                        responseBuilder.addIdentifyInfo(identifyBuilder.build());
                                    }
                                    result.success(responseBuilder.build().toByteArray());
                                } else {
                                    responseBuilder.setBase(
                                            MusicProtoConverter.buildResponseBase(
                                                    entity.getErrcode(), entity.getError()));
                                    result.success(responseBuilder.build().toByteArray());
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Relation.CheckAuthorIdentityResponse.Builder responseBuilder =
                                        Relation.CheckAuthorIdentityResponse.newBuilder();
                                // Errors from the fetch use code 500, unlike the -1 used by the
                                // follow lists.
                                responseBuilder.setBase(
                                        MusicProtoConverter.buildResponseBase(500, "请检查网络"));
                                result.success(responseBuilder.build().toByteArray());
                            }
                        });
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return true;
        } else if (call.method.equals("getBlackListUsers")) {
            try {
                // Only the page is read from the request, narrowed to int by the cast; the page
                // size is fixed at 20 for every call.
                int page = (int) Relation.BlackListRequest.parseFrom((byte[]) call.arguments).getPage();
                FollowRelationManager.getMyBlackList(
                        page, 20,
                        new FollowRelationManager.MyBlackListCallback() {
                            @Override
                            public void onSuccess(FollowListResponse data) {
                                Relation.BlackListResponse.Builder responseBuilder =
                                        Relation.BlackListResponse.newBuilder();
                                responseBuilder.setBase(MusicProtoConverter.buildDefaultResponseBase());
                                // pageNext and totalCount come straight from the server payload. A
                                // null or empty list still yields a successful reply with no
                                // blacklist entries.
                                responseBuilder.setPageNext(data.getData().getNextPage());
                                responseBuilder.setTotalCount(data.getData().getTotal());
                                if (data.getData().getLists() != null
                                        && !data.getData().getLists().isEmpty()) {
                                    for (FollowListResponse.ListPayload.UserItem userItem
                                            : data.getData().getLists()) {
                                        // Each item keeps only its picture, user id and nickname.
                                        responseBuilder.addBlackList(
                                                Relation.BlackListUserInfo.newBuilder()
                                                        .setUserAvatar(userItem.getPic())
                                                        .setUserId(userItem.getUserId())
                                                        .setUserName(userItem.getNickname())
                                                        .build()
                                        );
                                    }
                                }
                                result.success(responseBuilder.build().toByteArray());
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                // The failure reply passes the manager's code and message through
                                // unchanged.
                                result.success(Relation.BlackListResponse.newBuilder()
                                        .setBase(MusicProtoConverter.buildResponseBase(errorCode, errorMsg))
                                        .build().toByteArray());
                            }
                        }
                );
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return true;
        } else if (call.method.equals("optionBlackListAction")) {
            try {
                Relation.JoinBlackListRequest request =
                        Relation.JoinBlackListRequest.parseFrom((byte[]) call.arguments);
                // joinOrRemove is handed to setBlackList unchanged, and setBlackList chooses
                // between adding and removing. The reply carries only a base in either case.
                FollowRelationManager.setBlackList(
                        request.getUserId(),
                        request.getJoinOrRemove(),
                        new FollowRelationManager.BlackListOperationCallback() {
                            @Override
                            public void onSuccess() {
                                Relation.JoinBlackListResponse.Builder responseBuilder =
                                        Relation.JoinBlackListResponse.newBuilder();
                                responseBuilder.setBase(MusicProtoConverter.buildDefaultResponseBase());
                                result.success(responseBuilder.build().toByteArray());
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                Relation.JoinBlackListResponse.Builder responseBuilder =
                                        Relation.JoinBlackListResponse.newBuilder();
                                // A null message gets the network hint before the base is built.
                                if (errorMsg == null) errorMsg = "请检查网络";
                                responseBuilder.setBase(
                                        MusicProtoConverter.buildResponseBase(errorCode, errorMsg));
                                result.success(responseBuilder.build().toByteArray());
                            }
                        }
                );
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * 执行关注或取关操作
     */
    private static void followOrUnfollow(
            final MethodChannel.Result result,
            final Relation.FollowRequest request
    ) {
        boolean isFollow = request.getFollow();
        // The request holds either artistId or userId as a oneof. Only the ARTISTID case counts as
        // an artist, so an unset id falls back to getUserId(), which protobuf returns as 0.
        boolean isArtist = request.getIdCase() == Relation.FollowRequest.IdCase.ARTISTID;
        long targetId = isArtist ? request.getArtistId() : request.getUserId();

        // A follow flag of true calls followUser and false calls unfollowUser. Both pass the same
        // id and artist flag and answer with a FollowerUserResponse that holds only the base.
        if (isFollow) {
            FollowRelationManager.followUser(targetId, isArtist,
                    new FollowRelationManager.FollowOperationCallback() {
                        @Override
                        public void onSuccess() {
                            Relation.FollowerUserResponse.Builder responseBuilder =
                                    Relation.FollowerUserResponse.newBuilder();
                            responseBuilder.setBase(MusicProtoConverter.buildDefaultResponseBase());
                            result.success(responseBuilder.build().toByteArray());
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                            Relation.FollowerUserResponse.Builder responseBuilder =
                                    Relation.FollowerUserResponse.newBuilder();
                            // A null message gets the network hint; the manager's code is kept.
                            if (errorMsg == null) errorMsg = "请检查网络";
                            responseBuilder.setBase(
                                    MusicProtoConverter.buildResponseBase(errorCode, errorMsg));
                            result.success(responseBuilder.build().toByteArray());
                        }
                    }
            );
        } else {
            FollowRelationManager.unfollowUser(targetId, isArtist,
                    new FollowRelationManager.FollowOperationCallback() {
                        @Override
                        public void onSuccess() {
                            Relation.FollowerUserResponse.Builder responseBuilder =
                                    Relation.FollowerUserResponse.newBuilder();
                            responseBuilder.setBase(MusicProtoConverter.buildDefaultResponseBase());
                            result.success(responseBuilder.build().toByteArray());
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                            Relation.FollowerUserResponse.Builder responseBuilder =
                                    Relation.FollowerUserResponse.newBuilder();
                            // Same default as the follow path, so both directions fail with the
                            // same reply shape.
                            if (errorMsg == null) errorMsg = "请检查网络";
                            responseBuilder.setBase(
                                    MusicProtoConverter.buildResponseBase(errorCode, errorMsg));
                            result.success(responseBuilder.build().toByteArray());
                        }
                    }
            );
        }
    }
}
