/*
 * Stand-in for the view accessors that Kotlin Android Extensions (kotlinx.android.synthetic, a compiler plugin
 * not in this build) generates from the new_slot layout: each looks the view up by its id.
 */
package kotlinx.android.synthetic.main.new_slot

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import com.flipboard.bottomsheet.BottomSheetLayout
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R

val View.request: Button get() = findViewById<Button>(R.id.request)!!
val View.list: RecyclerView get() = findViewById<RecyclerView>(R.id.list)!!
val View.bottomsheet: BottomSheetLayout get() = findViewById<BottomSheetLayout>(R.id.bottomsheet)!!

val Fragment.request: Button get() = view!!.request
val Fragment.list: RecyclerView get() = view!!.list
val Fragment.bottomsheet: BottomSheetLayout get() = view!!.bottomsheet
