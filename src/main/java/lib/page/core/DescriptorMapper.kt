/*
 * Converts serialized visibility and member-kind enum values into their descriptor equivalents,
 * with one case per listed constant.
 */
package lib.page.core

/**
 * A null receiver, or any constant not listed, falls to else and becomes PRIVATE.
 */
fun ProtoVisibility?.toDescriptorVisibility(): DescriptorVisibility = when (this) {
    ProtoVisibility.INTERNAL -> DescriptorVisibilities.INTERNAL
    ProtoVisibility.PRIVATE -> DescriptorVisibilities.PRIVATE
    ProtoVisibility.PRIVATE_TO_THIS -> DescriptorVisibilities.PRIVATE_TO_THIS
    ProtoVisibility.PROTECTED -> DescriptorVisibilities.PROTECTED
    ProtoVisibility.PUBLIC -> DescriptorVisibilities.PUBLIC
    ProtoVisibility.LOCAL -> DescriptorVisibilities.LOCAL
    else -> DescriptorVisibilities.PRIVATE
}

/**
 * A null or unlisted kind defaults to DECLARATION, so a missing kind reads as an ordinary
 * declaration.
 */
fun ProtoMemberKind?.toMemberKind(): CallableMember.Kind = when (this) {
    ProtoMemberKind.DECLARATION -> CallableMember.Kind.DECLARATION
    ProtoMemberKind.FAKE_OVERRIDE -> CallableMember.Kind.FAKE_OVERRIDE
    ProtoMemberKind.DELEGATION -> CallableMember.Kind.DELEGATION
    ProtoMemberKind.SYNTHESIZED -> CallableMember.Kind.SYNTHESIZED
    else -> CallableMember.Kind.DECLARATION
}
