/*
 * Fills the injected fields of a SelectStickerActivity from two providers: UserSession goes into
 * userSession and ApiService into the field named stickerApi. Each injectMembers call asks both
 * providers for a value. A null activity is rejected before either provider is called.
 */
package com.bridetia.view.activity.selection;

import com.bridetia.api.actions.ApiService;
import com.bridetia.db.UserSession;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class SelectStickerActivityMembersInjector implements MembersInjector<SelectStickerActivity> {
  private final Provider<UserSession> databaseProvider;
  private final Provider<ApiService> apiProvider;

  public SelectStickerActivityMembersInjector(Provider<UserSession> databaseProvider, Provider<ApiService> apiProvider) {
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<SelectStickerActivity> create(Provider<UserSession> databaseProvider, Provider<ApiService> apiProvider) {
    return new SelectStickerActivityMembersInjector(databaseProvider, apiProvider);
  }

  @Override
  public void injectMembers(SelectStickerActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.userSession = databaseProvider.get();
    instance.stickerApi = apiProvider.get();
  }
}
