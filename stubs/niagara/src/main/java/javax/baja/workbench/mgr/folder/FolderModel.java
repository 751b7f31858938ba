// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.workbench.mgr.folder;

import javax.baja.sys.Type;

/** A manager model whose rows may be folders of this type. */
public interface FolderModel
{
  Type getFolderType();
}
