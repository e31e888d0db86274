/*
 * Shows a RecyclerView list with a header row at position 0, followed by one row per App, and
 * opens the app whose row is tapped. onBindViewHolder writes each app's url into the row's
 * contentDescription and registers the adapter itself as click listener. onClick reads that value
 * back and passes it to startApp. startApp strips a market prefix, then either launches the
 * installed package and exits the process, or flags MainActivity and opens the store page. The
 * header's settings button shows only when the consent information reports a location in the EEA
 * or unknown.
 */
package like.boss.meme.button

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.google.ads.consent.ConsentInformation
import com.squareup.picasso.Picasso

class BotonesAdapter(private val listOfApps: List<App>, private val context: Context, private val consent: ConsentInformation) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {
    /**
     * View type for position 0. onCreateViewHolder inflates the header layout only for this value
     * and the item layout for every other type.
     */
    private var  TYPE_HEADER : Int = 0
    private val TYPE_ITEM = 1
    private val TYPE_FOOTER = 2
    /**
     * Create Class to hold reference of the views in RecyclerView
     */
    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textName = itemView.findViewById<TextView>(R.id.textView)
        val image = itemView.findViewById<ImageView>(R.id.imageView)
    }

    inner class HeaderViewHolder
    (private val view: View) : RecyclerView.ViewHolder(view) {
        val set = itemView.findViewById<ImageButton>(R.id.settings)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_HEADER) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.header, parent, false)
            HeaderViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.botones_item, parent, false)
            ItemViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        // One extra row for the header, so an empty list still shows the header. With 3 apps,
        // positions 0 to 3 exist.
        return listOfApps.size + 1
    }

    override fun onClick(v: View?) {
        // Item rows carry the app url in contentDescription. An exception thrown while launching
        // shows an error toast.
        if (!(v!!.contentDescription == "header")) {
            println("Pa " + v.contentDescription.toString())

            try {
                startApp(context, v.contentDescription.toString())
            } catch (e: Exception) {
                Toast.makeText(context, "Error inesperado, contacta con nosotros", Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun startApp(context: Context, packageName: String) {
        var packageName = packageName
        packageName = packageName.replace("market://details?id=", "")
       println(packageName + "package")
        // Tapping this app's own row only shows a toast instead of relaunching itself.
        if (packageName == context.packageName) {
            Toast.makeText(context,"I'm here", Toast.LENGTH_SHORT).show()
        }
        else {
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launcher activity, which selects the store branch below.
            val intent = context.packageManager
                .getLaunchIntentForPackage(packageName)
            if (intent != null) {
                // NEW_TASK lets startActivity work even when the context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
                // Ends this process right after handing off to the other app.
                System.exit(0)
            } else {
                // The adapter's context must be MainActivity. Any other context throws
                // ClassCastException here, and onClick shows an error toast.
                (context as MainActivity).vengoDeFull = true
                val i = Intent(Intent.ACTION_VIEW)
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // The stripped package name is put back into a market URI, so both input forms
                // open the same store page.
                i.data = Uri.parse("market://details?id=$packageName")
                context.startActivity(i)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {

            // Position 0 is the header, so item row p shows listOfApps[p - 1]. Position 1 shows
            // the first app.
            val url = listOfApps[position - 1].icon
            val name = listOfApps[position - 1].name
            val packageName = listOfApps[position - 1].url
            // onClick later reads this value to pick the app. The row and its text view both carry
            // it and both use this adapter as click listener, so a tap on either opens the same
            // app.
            holder.itemView.contentDescription = packageName
            val textView = holder.itemView.findViewById<TextView>(R.id.textView)

            textView.contentDescription = packageName
            // The name is parsed as HTML, so entities and tags in the response render as formatted
            // text.
            holder.textName.text = Html.fromHtml(name)
            // Picasso loads the icon asynchronously and scales it to fill the image view with a
            // center crop.
            Picasso.with(context).load(url).centerCrop().fit().into(holder.image)
            holder.itemView.setOnClickListener(this)
            holder.itemView.findViewById<TextView>(R.id.textView).setOnClickListener(this)
        } else if (holder is HeaderViewHolder) {
            holder.itemView.contentDescription = "holder"

                // INVISIBLE keeps the button's space in the header when it is hidden.
                if (consent.isRequestLocationInEeaOrUnknown) {
                    holder.set.visibility = View.VISIBLE
                }
                else {
                    holder.set.visibility = View.INVISIBLE
                }

        }
    }

    override fun getItemViewType(position: Int): Int {


        // The header check runs first, so position 0 is always the header. Every position from 1
        // to listOfApps.size maps to an item.
        return if (isPositionHeader(position)) TYPE_HEADER else if (isPositionFooter(position)) TYPE_FOOTER else TYPE_ITEM
    }

    private fun isPositionHeader(position: Int): Boolean {
        return position == 0
    }

    private fun isPositionFooter(position: Int): Boolean {
        return position > listOfApps.size
    }
}
