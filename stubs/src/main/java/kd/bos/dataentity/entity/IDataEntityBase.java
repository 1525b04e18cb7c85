// Stand-in for the host platform: the common type of data entities.
package kd.bos.dataentity.entity;

public interface IDataEntityBase {
}
