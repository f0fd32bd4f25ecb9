/*
 * Adds no members to DataClass and reuses that response shape under its own type name.
 */
package com.elrotor.jiulongpo.dataclass;

public class SendShootInfoSaveDataClass extends DataClass{
}
