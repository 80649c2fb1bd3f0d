/*
 * File-operation exception that passes its file, other file and message upward.
 */
package lib.page.core

import java.io.File

public class FileSource public constructor(file: File, other: File?, message: String?)
  : FileOperationException(file, other, message)
