/*
 * Empty fragment that only inflates the find_dir_zip layout.
 */
package com.renlalio.ziplibrary.ui.fragment

import androidx.fragment.app.Fragment
import com.renlalio.ziplibrary.R

class FindZipDirFragment : Fragment(R.layout.fragment_find_dir_zip) {
}
