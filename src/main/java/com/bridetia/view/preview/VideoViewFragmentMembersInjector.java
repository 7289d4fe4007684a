/*
 * Dagger members injector for VideoViewFragment. It keeps providers for ApiService and
 * UserSession, and each injectMembers call takes one instance from each and assigns them to the
 * fragment's postApi and currentUser fields.
 */
package com.bridetia.view.preview;

import com.bridetia.api.actions.ApiService;
import com.bridetia.db.UserSession;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class VideoViewFragmentMembersInjector
    implements MembersInjector<VideoViewFragment> {
  private final Provider<ApiService> apiProvider;

  private final Provider<UserSession> dbProvider;

  public VideoViewFragmentMembersInjector(
      Provider<ApiService> apiProvider,
      Provider<UserSession> dbProvider) {

    assert apiProvider != null;
    this.apiProvider = apiProvider;
    assert dbProvider != null;
    this.dbProvider = dbProvider;
  }


  public static MembersInjector<VideoViewFragment> create(
      Provider<ApiService> apiProvider,
      Provider<UserSession> dbProvider) {


    return new VideoViewFragmentMembersInjector(apiProvider, dbProvider);
  }

  @Override
   public void injectMembers(VideoViewFragment instance) {
    // A null fragment fails fast with a NullPointerException before any provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.postApi = apiProvider.get();
    instance.currentUser = dbProvider.get();
  }

}
