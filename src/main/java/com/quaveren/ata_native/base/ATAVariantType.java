/*
 * Tags which kind of value an ATVariant holds; ATVariant's accessors check it before casting.
 */
package com.quaveren.ata_native.base;

enum ATAVariantType {
    kATAVariantBoolean,
    kATAVariantFloat,
    kATAVariantDouble,
    kATAVariantInt32,
    kATAVariantInt64,
    kATAVariantUInt64,
    kATAVariantString,
    kATAVariantVec2,
    kATAVariantVec3,
    kATAVariantVec4,
    kATAVariantQuaternion,
    kATAVariantColor,
}
