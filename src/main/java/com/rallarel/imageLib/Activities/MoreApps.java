/*
 * Shows a grid of 36 other apps, each cell an icon and a label, and opens the app behind a tapped
 * cell. Everything is keyed by grid position: the adapter decodes every icon into an array slot in
 * its constructor, getView picks each label by position, and the click listener turns the position
 * into a package name for openApp, which launches the app or falls back to its store details page.
 * Position 9, for example, decodes R.drawable.amazing_frames, is labelled "Selfie Frames" and
 * opens the package tested at position 9. Back, by key or button, also finishes
 * MainActivity.activeInstance when one is set.
 */
package com.rallarel.imageLib.Activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallarel.imageLib.R;

public class MoreApps extends android.support.v7.app.AppCompatActivity {
    /**
     * Assigned once in onCreate, where it receives the adapter, the hidden scroll bar and the
     * click listener.
     */
    GridView gridView;
    /**
     * Starts true and is cleared by onTouchEvent on an ACTION_DOWN that reaches the activity;
     * nothing here sets it back to true.
     */
    protected boolean touchEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is added, so this call has to stay
        // ahead of setContentView or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.more_apps);

        gridView = (GridView) findViewById(R.id.moreAppsGrid);
        // The constructor decodes all 36 icons on the main thread before the grid is filled, so
        // each added icon lengthens start-up and stays in memory while the adapter lives.
        MoreAppsAdapter moreAppsAdapter = new MoreAppsAdapter(this);
        gridView.setAdapter(moreAppsAdapter);
        gridView.setVerticalScrollBarEnabled(false);

        // Positions map one to one onto package names, in the same order as the adapter's icons
        // and labels; the chain has no final else, so a position outside 0 to 35 does nothing.
        gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            @SuppressLint("NewApi")
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Adding an app means raising the adapter's count and adding a branch for the next
                // position here, in the constructor and in getView; if any of these is skipped,
                // the new cell shows no icon or opens no app.
                if (position == 0) {
                    openApp("com.rallarel.Waterfall_Photo_frames");
                } else if (position == 1) {
                    openApp("com.rallarel.pictureinpicture");
                } else if (position == 2) {
                    openApp("com.vcsapps1.cutebabyframes");
                } else if (position == 3) {
                    openApp("com.rallarel.motivational_quotes");
                } else if (position == 4) {
                    openApp("com.rallarel.Gods_Photo_Frames");
                } else if (position == 5) {
                    openApp("com.rallarel.nature_foto_frames");
                } else if (position == 6) {
                    openApp("com.rallarel.Wooden_photo_frames");
                } else if (position == 7) {
                    openApp("com.rallarel.sunset_photo_frames");
                } else if (position == 8) {
                    openApp("com.rallarel.sunflower_foto_frames");
                } else if (position == 9) {
                    openApp("com.rallarel.amazing_frames");
                } else if (position == 10) {
                    openApp("com.rallarel.Baptism_Invitation");
                } else if (position == 11) {
                    openApp("com.vcsapps1.birthday_frames");
                } else if (position == 12) {
                    openApp("com.rallarel.Autumn_photo_frames");
                } else if (position == 13) {
                    openApp("com.vcsapps1.diamond_photo_frames");
                } else if (position == 14) {
                    openApp("com.rallarel.flowerframes");
                } else if (position == 15) {
                    openApp("com.rallarel.archerytarget");
                } else if (position == 16) {
                    openApp("com.rallarel.weddingframes");
                } else if (position == 17) {
                    openApp("com.rallarel.Rainbow_Photo_Frames");
                } else if (position == 18) {
                    openApp("com.rallarel.Love_stickers");
                } else if (position == 19) {
                    openApp("com.vcsapps1.birthday_invitation");
                } else if (position == 20) {
                    openApp("com.rallarel.loveframes");
                } else if (position == 21) {
                    openApp("com.rallarel.wedding_aniversary");
                } else if (position == 22) {
                    openApp("com.rallarel.goodmorning");
                } else if (position == 23) {
                    openApp("com.vcsapps1.good_night");
                } else if (position == 24) {
                    openApp("com.vcsapps1.missingyou");
                } else if (position == 25) {
                    openApp("com.vcsapps1.sorrygreetings");
                } else if (position == 26) {
                    openApp("com.rallarel.birthday");
                } else if (position == 27) {
                    openApp("com.vcsapps1.congratulations");
                } else if (position == 28) {
                    openApp("com.rallarel.thankyou");
                } else if (position == 29) {
                    openApp("com.vcsapps1.getwellsoon");
                } else if (position == 30) {
                    openApp("com.rallarel.Motivation_stickers");
                } else if (position == 31) {
                    openApp("com.rallarel.wild_animals_frames");
                } else if (position == 32) {
                    openApp("com.rallarel.HD_Jesus_Photo_Frames");
                } else if (position == 33) {
                    openApp("com.rallarel.Books_HD_frames");
                } else if (position == 34) {
                    openApp("com.rallarel.dp_maker");
                } else if (position == 35) {
                    // Position 35 is the last cell, count minus one in the adapter.
                    openApp("com.rallarel.HD_Wanted_frames");
                }
            }

        });

    }

    /**
     * Serves cells straight from the bitmap array: the item for a position is its decoded Bitmap,
     * and the item id is the position itself.
     */
    public class MoreAppsAdapter extends BaseAdapter {

        /**
         * Sets the array size and, through bitmaps.length, the value getCount reports; it has to
         * equal the number of branches in the constructor, in getView and in the click listener.
         */
        final int count = 36;
        private Context context;
        private LayoutInflater inflater;
        /**
         * A slot that no constructor branch covers stays null, and setImageBitmap(null) then
         * leaves that cell's image empty.
         */
        private Bitmap[] bitmaps = new Bitmap[count];

        /**
         * Each loop pass takes exactly one branch, the one matching i, so the loop amounts to 36
         * separate decodes; decodeResource gets no options, so no downsampling is asked for.
         */
        MoreAppsAdapter(Context c) {
            this.context = c;
            inflater = LayoutInflater.from(context);

            // count bounds the loop, so i runs from 0 to 35, one pass per array slot.
            for (int i = 0; i < count; i++) {
                if (i == 0) {
                    bitmaps[i] = BitmapFactory.decodeResource(context.getResources(),R.drawable.waterfall_frames);
                } else if (i == 1) {
                    bitmaps[i] = BitmapFactory.decodeResource(context.getResources(),R.drawable.pip);
                } else if (i == 2) {
                    bitmaps[i] = BitmapFactory.decodeResource(context.getResources(),R.drawable.baby_frames);
                } else if (i == 3) {
                    bitmaps[i] = BitmapFactory.decodeResource(context.getResources(),R.drawable.motivational_quotes);
                } else if (i == 4) {
                    bitmaps[i] = BitmapFactory.decodeResource(context.getResources(),R.drawable.hindu_gods);
                } else if (i == 5) {
                    bitmaps[i] = BitmapFactory.decodeResource(context.getResources(),R.drawable.nature_frames);
                } else if (i == 6) {
                    bitmaps[i] = BitmapFactory.decodeResource(context.getResources(),R.drawable.wooden_frames);
                } else if (i == 7) {
                    bitmaps[i] = BitmapFactory.decodeResource(context.getResources(),R.drawable.sunset_frames);
                } else if (i == 8) {
                    bitmaps[i] = BitmapFactory.decodeResource(context.getResources(),R.drawable.sunflower_frames);
                } else if (i == 9) {
                    bitmaps[i] = BitmapFactory.decodeResource(context.getResources(),R.drawable.amazing_frames);
                } else if (i == 10) {
                    bitmaps[i] = BitmapFactory.decodeResource(context.getResources(),R.drawable.baptism);
                } else if (i == 11) {
                    bitmaps[i] = BitmapFactory.decodeResource(context.getResources(),R.drawable.birthday_frames);
                } else if (i == 12) {
                    bitmaps[i] = BitmapFactory.decodeResource(context.getResources(),R.drawable.autuman_frames);
                } else if (i == 13) {
                    bitmaps[i] = BitmapFactory.decodeResource(context.getResources(),R.drawable.diamond_frames);
                } else if (i == 14) {
                    bitmaps[i] = BitmapFactory.decodeResource(context.getResources(),R.drawable.flower_frames);
                } else if (i == 15) {
                    bitmaps[i] = BitmapFactory.decodeResource(context.getResources(),R.drawable.archerytarget);
                } else if (i == 16) {
                    bitmaps[i] = BitmapFactory.decodeResource(context.getResources(),R.drawable.weddingframes);
                } else if (i == 17) {
                    bitmaps[i] = BitmapFactory.decodeResource(context.getResources(),R.drawable.rainbow);
                } else if (i == 18) {
                    bitmaps[i] = BitmapFactory.decodeResource(context.getResources(),R.drawable.love_stickers);
                } else if (i == 19) {
                    bitmaps[i] = BitmapFactory.decodeResource(context.getResources(),R.drawable.birthday_invitation);
                } else if (i == 20) {
                    bitmaps[i] = BitmapFactory.decodeResource(context.getResources(),R.drawable.loveframes);
                } else if (i == 21) {
                    bitmaps[i] = BitmapFactory.decodeResource(context.getResources(),R.drawable.wedding_anniversary);
                } else if (i == 22) {
                    bitmaps[i] = BitmapFactory.decodeResource(context.getResources(),R.drawable.good_morning);
                } else if (i == 23) {
                    bitmaps[i] = BitmapFactory.decodeResource(context.getResources(),R.drawable.good_night);
                } else if (i == 24) {
                    bitmaps[i] = BitmapFactory.decodeResource(context.getResources(),R.drawable.miss_u);
                } else if (i == 25) {
                    bitmaps[i] = BitmapFactory.decodeResource(context.getResources(),R.drawable.sorry);
                } else if (i == 26) {
                    bitmaps[i] = BitmapFactory.decodeResource(context.getResources(),R.drawable.birthday);
                } else if (i == 27) {
                    bitmaps[i] = BitmapFactory.decodeResource(context.getResources(),R.drawable.congrats);
                } else if (i == 28) {
                    bitmaps[i] = BitmapFactory.decodeResource(context.getResources(),R.drawable.thank_you);
                } else if (i == 29) {
                    bitmaps[i] = BitmapFactory.decodeResource(context.getResources(),R.drawable.get_well_soon);
                } else if (i == 30) {
                    bitmaps[i] = BitmapFactory.decodeResource(context.getResources(),R.drawable.motivational_stickers);
                } else if (i == 31) {
                    bitmaps[i] = BitmapFactory.decodeResource(context.getResources(),R.drawable.animal);
                } else if (i == 32) {
                    bitmaps[i] = BitmapFactory.decodeResource(context.getResources(),R.drawable.jesus);
                } else if (i == 33) {
                    bitmaps[i] = BitmapFactory.decodeResource(context.getResources(),R.drawable.books_frames);
                } else if (i == 34) {
                    bitmaps[i] = BitmapFactory.decodeResource(context.getResources(),R.drawable.dp_maker);
                } else if (i == 35) {
                    // The last branch, i == 35, is count minus one; a larger count would leave its
                    // extra slots null.
                    bitmaps[i] = BitmapFactory.decodeResource(context.getResources(),R.drawable.wanted_frames);
                }
            }
        }

        @Override
        public int getCount() {
            // Reports 36, the array length, which is why positions in the click listener run from
            // 0 to 35.
            return bitmaps.length;
        }

        @Override
        public Object getItem(int arg0) {
            // Returns the decoded icon; an index of 36 or more throws
            // ArrayIndexOutOfBoundsException.
            return bitmaps[arg0];
        }

        @Override
        public long getItemId(int arg0) {
            // Ids equal positions, so the id and position handed to the click listener always
            // match.
            return arg0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {

            View view = arg1;
            ImageView picture;
            TextView name;

            // arg1 is null when the grid has no cell to recycle, as on the first layout of each
            // visible position.
            if (view == null) {
                view = new View(context);
                view = inflater.inflate(R.layout.more_apps_grid_layout,
                        null);

                picture = ((ImageView) view.findViewById(R.id.icon_image));
                name = ((TextView) view.findViewById(R.id.app_text));
            } else {
                picture = ((ImageView) view.findViewById(R.id.icon_image));
                name = ((TextView) view.findViewById(R.id.app_text));
            }

            // The bitmap comes from the array filled in the constructor, so scrolling does no
            // decoding.
            picture.setImageBitmap(bitmaps[arg0]);
            // The index as text is only a default: positions 0 to 35 overwrite it below, so it
            // would show only for a cell with no label branch, where position 36 would read "36".
            name.setText(String.valueOf(arg0));

            // Labels are chosen apart from the resource names: position 9 decodes
            // R.drawable.amazing_frames but reads "Selfie Frames", and position 31 decodes
            // R.drawable.animal but reads "Wild Frames".
            if (arg0 == 0) {
                name.setText("Waterfall frames");
            }else if (arg0 == 1) {
                name.setText("PIP Effects");
            }else if (arg0 == 2) {
                name.setText("Baby Frames");
            } else if (arg0 == 3) {
                name.setText("Motivation Quotes");
            } else if (arg0 == 4) {
                name.setText("Gods Frames");
            } else if (arg0 == 5) {
                name.setText("Nature Frames");
            } else if (arg0 == 6) {
                name.setText("Wooden Frames");
            } else if (arg0 == 7) {
                name.setText("Sunset Frames");
            } else if (arg0 == 8) {
                name.setText("Sunflower Frames");
            } else if (arg0 == 9) {
                name.setText("Selfie Frames");
            } else if (arg0 == 10) {
                name.setText("Baptism Invitation");
            } else if (arg0 == 11) {
                name.setText("Birthday Frames");
            } else if (arg0 == 12) {
                name.setText("Autumn Frames");
            } else if (arg0 == 13) {
                name.setText("Diamond Frames");
            } else if (arg0 == 14) {
                name.setText("Flower Frames");
            }else if (arg0 == 15) {
                name.setText("Archery");
            } else if (arg0 == 16) {
                name.setText("Wedding Frames");
            }else if (arg0 == 17) {
                name.setText("Rainbow Frames");
            } else if (arg0 == 18) {
                name.setText("Love Stickers");
            } else if (arg0 == 19) {
                name.setText("Birthday Invitation");
            } else if (arg0 == 20) {
                name.setText("Love Frames");
            } else if (arg0 == 21) {
                name.setText("Anniversary Greetings");
            } else if (arg0 == 22) {
                name.setText("Good Morning Greetings");
            } else if (arg0 == 23) {
                name.setText("Good Night Greetings");
            } else if (arg0 == 24) {
                name.setText("Miss U Greetings");
            } else if (arg0 == 25) {
                name.setText("Sorry Greetings");
            } else if (arg0 == 26) {
                name.setText("Birthday Greetings");
            } else if (arg0 == 27) {
                name.setText("Congratulations Greetings");
            } else if (arg0 == 28) {
                name.setText("Thank You Greetings");
            } else if (arg0 == 29) {
                name.setText("Get Well Soon Greetings");
            } else if (arg0 == 30) {
                name.setText("Motivational Images");
            } else if (arg0 == 31) {
                name.setText("Wild Frames");
            } else if (arg0 == 32) {
                name.setText("Jesus Frames");
            } else if (arg0 == 33) {
                name.setText("Books Frames");
            } else if (arg0 == 34) {
                name.setText("DP Maker");
            } else if (arg0 == 35) {
                name.setText("Wanted Frames");
            }

            return view;
        }

    }

    /**
     * Finishes the stored MainActivity instance first, when there is one, so going back leaves
     * both screens instead of returning to the main screen; this screen then closes with the
     * fade-in and zoom-out animation. Any exception is swallowed.
     */
    @Override
    public void onBackPressed() {
        try{
            if (MainActivity.activeInstance != null)
                MainActivity.activeInstance.finish();
            finish();
            overridePendingTransition(R.anim.fadein,R.anim.zoomout_activity);
        }catch(Exception e){}
    }

    /**
     * Returning true lets the menu be shown with whatever the superclass put in it; no items are
     * added here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Keeps the menu displayable each time it opens; nothing is changed before it is shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    /**
     * The Back key goes through onBackPressed. The method returns false for every key, so each
     * key is reported as unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Menu.FIRST is 1, so the cases match ids 1, 3, 4 and 5. Only id 3 acts, opening a store
        // search through ACTION_VIEW so the system picks the handling app; ids 1, 4 and 5 are
        // reported as handled without doing anything, and any other id goes to the superclass.
        switch (itemId) {
            case Menu.FIRST:
                return true;
            case 3:
                Intent searchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=rallarel"));
                startActivity(searchIntent);
                return true;
            case Menu.FIRST + 3:
                return true;
            case Menu.FIRST + 4:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs only for touches that no child view consumed. Only ACTION_DOWN changes state; the MOVE
     * and UP cases do nothing, and returning true reports every such event as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int eventAction = event.getAction();
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                touchEnabled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return true;
    }

    // Launches the installed app, or opens its store page when it cannot be started
    @SuppressLint("NewApi")
    void openApp(String packageName) {
        // getLaunchIntentForPackage returns null for a package that is not installed or has no
        // launcher activity, and startActivity then fails; the catches below route that failure to
        // the store page.
        try {
            startActivity(getPackageManager().getLaunchIntentForPackage(
                    packageName));
        } catch (ActivityNotFoundException ex) {
            // The store link is the fixed details address with the package name appended as the id
            // parameter.
            String url = "https://play.google.com/store/apps/details?id=" + packageName;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // ACTION_VIEW on the https URI lets the system choose a store app or a browser to show
            // it.
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            // This is the same fallback as above, so failures other than
            // ActivityNotFoundException, such as the one from a null launch intent, also open the
            // store page.
            String url = "https://play.google.com/store/apps/details?id=" + packageName;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    }

}
