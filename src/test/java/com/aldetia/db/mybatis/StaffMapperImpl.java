package com.aldetia.db.mybatis;

import com.aldetia.db.TestDb.Staff;
import com.aldetia.db.jdbc.EntityDao;

/**
 * Found by name for EntityDaoInterceptorTest.StaffMapper.
 */
public class StaffMapperImpl extends EntityDao<Staff> {
}
