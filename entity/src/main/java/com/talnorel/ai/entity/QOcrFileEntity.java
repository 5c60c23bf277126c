/*
 * Querydsl query type for OcrFileEntity, used to write type-checked queries over file metadata.
 * Each property declared in OcrFileEntity gets its own path typed to match the field:
 * NumberPath<Long> for fileSize, BooleanPath for hasResult, and StringPath for the rest. Audit
 * fields such as createTime are taken from the _super path of the parent type.
 */
package com.talnorel.ai.entity;

import com.talnorel.system.entity.QBusinessEntity;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.MapPath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

import java.util.Date;

/**
 * QOcrFileEntity is a Querydsl query type for OcrFileEntity
 */
public class QOcrFileEntity extends EntityPathBase<OcrFileEntity> {

    private static final long serialVersionUID = 477043900L;

    public static final QOcrFileEntity ocrFileEntity = new QOcrFileEntity("ocrFileEntity");

    /**
     * Built with this instance as its parent, so inherited paths resolve under the same alias as
     * this class's own fields.
     */
    public final QBusinessEntity _super = new QBusinessEntity(this);

    public final StringPath chatId = createString("chatId");

    //inherited
    public final StringPath createBy = _super.createBy;

    //inherited
    public final DateTimePath<Date> createTime = _super.createTime;

    public final StringPath delFlag = createString("delFlag");

    //inherited
    public final MapPath<String, String, StringPath> extraAttributes = _super.extraAttributes;

    public final StringPath fileName = createString("fileName");

    /**
     * Allows numeric comparisons, e.g. fileSize.gt(1024L), rather than string ones.
     */
    public final NumberPath<Long> fileSize = createNumber("fileSize", Long.class);

    public final StringPath fileType = createString("fileType");

    public final StringPath fileUrl = createString("fileUrl");

    public final BooleanPath hasResult = createBoolean("hasResult");

    public final StringPath id = createString("id");

    public final StringPath mimeType = createString("mimeType");

    public final StringPath previewUrl = createString("previewUrl");

    //inherited
    public final StringPath remark = _super.remark;

    //inherited
    public final StringPath updateBy = _super.updateBy;

    //inherited
    public final DateTimePath<Date> updateTime = _super.updateTime;

    public QOcrFileEntity(String variable) {
        super(OcrFileEntity.class, PathMetadataFactory.forVariable(variable));
    }

    /**
     * Copies the type and metadata of an existing path, so a path obtained elsewhere can be used
     * with this class's typed properties.
     */
    public QOcrFileEntity(Path<? extends OcrFileEntity> path) {
        super(path.getType(), path.getMetadata());
    }

    public QOcrFileEntity(PathMetadata metadata) {
        super(OcrFileEntity.class, metadata);
    }

}
