/*
 * Fills the postApi and currentUser fields of a PostDetailFragment from an ApiService provider and
 * a UserSession provider. The names differ, since dbProvider feeds currentUser, and create is a
 * static shorthand for the constructor.
 */
package com.bridetia.view.preview;

import com.bridetia.api.actions.ApiService;
import com.bridetia.db.UserSession;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class PostDetailFragment_MembersInjector implements MembersInjector<PostDetailFragment> {
  private final Provider<ApiService> apiProvider;

  private final Provider<UserSession> dbProvider;

  public PostDetailFragment_MembersInjector(Provider<ApiService> apiProvider, Provider<UserSession> dbProvider) {
    assert apiProvider != null;
    this.apiProvider = apiProvider;
    assert dbProvider != null;
    this.dbProvider = dbProvider;
  }

  public static MembersInjector<PostDetailFragment> create(
      Provider<ApiService> apiProvider, Provider<UserSession> dbProvider) {
    return new PostDetailFragment_MembersInjector(apiProvider, dbProvider);
  }

  @Override
  public void injectMembers(PostDetailFragment instance) {
    // A null target throws NullPointerException, while the provider asserts in the constructor run
    // only when Java assertions are enabled.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.postApi = apiProvider.get();
    instance.currentUser = dbProvider.get();
  }
}
