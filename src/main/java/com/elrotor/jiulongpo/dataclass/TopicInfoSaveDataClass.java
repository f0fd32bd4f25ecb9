/*
 * Declares nothing beyond DataClass; it gives that response shape a separate type name.
 */
package com.elrotor.jiulongpo.dataclass;

public class TopicInfoSaveDataClass extends DataClass{
}
