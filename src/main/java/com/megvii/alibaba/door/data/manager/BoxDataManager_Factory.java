/*
 * A Dagger factory for BoxDataManager: create() always returns one shared factory, while each
 * get() call builds a new manager.
 */
package com.megvii.alibaba.door.data.manager;

import dagger.internal.Factory;

public final class BoxDataManager_Factory implements Factory<BoxDataManager> {
  private static final BoxDataManager_Factory INSTANCE = new BoxDataManager_Factory();

  @Override
  public BoxDataManager get() {
    return new BoxDataManager();
  }

  public static Factory<BoxDataManager> create() {
    return INSTANCE;
  }
}
