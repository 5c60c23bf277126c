/*
 * Gives Querydsl one typed path per BusinessEntity field. Queries over any subclass can then
 * filter and sort on the audit columns, remark and the JSON attribute map without using string
 * property names.
 */
package com.talnorel.system.entity;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.MapPath;
import com.querydsl.core.types.dsl.StringPath;

import java.util.Date;

/**
 * QBusinessEntity is a Querydsl query type for BusinessEntity, built on a child entity's path so
 * that the inherited fields resolve against that entity.
 */
public class QBusinessEntity extends EntityPathBase<BusinessEntity> {

    private static final long serialVersionUID = 1L;

    public final StringPath createBy = createString("createBy");

    public final DateTimePath<Date> createTime = createDateTime("createTime", Date.class);

    public final MapPath<String, String, StringPath> extraAttributes =
            this.<String, String, StringPath>createMap("extraAttributes", String.class, String.class, StringPath.class);

    public final StringPath remark = createString("remark");

    public final StringPath updateBy = createString("updateBy");

    public final DateTimePath<Date> updateTime = createDateTime("updateTime", Date.class);

    /**
     * Reuses the given path's type and metadata, so createTime and the other fields are built as
     * properties of that same query variable rather than of a separate root.
     */
    public QBusinessEntity(Path<? extends BusinessEntity> path) {
        super(path.getType(), path.getMetadata());
    }
}
