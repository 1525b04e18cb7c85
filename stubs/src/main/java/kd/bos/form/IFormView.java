// Stand-in for the host platform: a view that the host shows.
package kd.bos.form;

public interface IFormView {
}
