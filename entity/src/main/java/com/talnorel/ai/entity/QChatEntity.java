/*
 * Querydsl query type for ChatEntity, where each public path names an entity property so queries
 * can build type-checked predicates such as chatEntity.userId.eq(id). Paths for properties
 * inherited from BusinessEntity are reused from the _super instance. ChatEntity's own fields get
 * paths from createString. The static chatEntity instance uses "chatEntity" as its query alias.
 */
package com.talnorel.ai.entity;

import com.talnorel.system.entity.QBusinessEntity;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.MapPath;
import com.querydsl.core.types.dsl.StringPath;

import java.util.Date;

/**
 * QChatEntity is a Querydsl query type for ChatEntity
 */
public class QChatEntity extends EntityPathBase<ChatEntity> {

    private static final long serialVersionUID = 415121724L;

    /**
     * Shared default instance. A second one made with the String constructor lets a query use the
     * entity twice under different aliases, as in a self-join.
     */
    public static final QChatEntity chatEntity = new QChatEntity("chatEntity");

    public final QBusinessEntity _super = new QBusinessEntity(this);

    public final StringPath chatType = createString("chatType");

    //inherited
    public final StringPath createBy = _super.createBy;

    //inherited
    public final DateTimePath<Date> createTime = _super.createTime;

    public final StringPath delFlag = createString("delFlag");

    //inherited
    public final MapPath<String, String, StringPath> extraAttributes = _super.extraAttributes;

    public final StringPath id = createString("id");

    //inherited
    public final StringPath remark = _super.remark;

    public final StringPath title = createString("title");

    //inherited
    public final StringPath updateBy = _super.updateBy;

    //inherited
    public final DateTimePath<Date> updateTime = _super.updateTime;

    public final StringPath userId = createString("userId");

    /**
     * Builds a root path whose alias is the given variable name.
     */
    public QChatEntity(String variable) {
        super(ChatEntity.class, PathMetadataFactory.forVariable(variable));
    }

    public QChatEntity(Path<? extends ChatEntity> path) {
        super(path.getType(), path.getMetadata());
    }

    public QChatEntity(PathMetadata metadata) {
        super(ChatEntity.class, metadata);
    }

}
