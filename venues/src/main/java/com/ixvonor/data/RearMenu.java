package com.ixvonor.data;

import java.util.List;

/** A venue's rear menu: the promotions shown in the venue's drawer. */
public class RearMenu {

    private final long id;
    private final DaoSession daoSession;

    public RearMenu(long id, DaoSession daoSession) {
        this.id = id;
        this.daoSession = daoSession;
    }

    public List<Promotion> getPromotions() {
        return daoSession.getRearMenuItemDao().findByRearMenuId(id);
    }
}
