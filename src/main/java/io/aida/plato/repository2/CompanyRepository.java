/*
 * Works with the companies API: fetching one company, a user's companies, ratings and search
 * results, creating and updating companies, and uploading gallery images and documents or posting
 * ratings. Each method takes the signed-in user from the session to authorise its request and
 * builds the URL from the organisation config. Each reports through a ResultCallback, with false
 * and null on any error. Successful responses are parsed into Business, BusinessList or
 * CompanyRatingList objects. The repository's own list caching uses the "companies" path and an
 * OrganisationCategoryStore.
 */
package io.aida.plato.repository2;

import android.content.Context;
import android.net.Uri;

import com.google.gson.JsonObject;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.Business;
import io.aida.plato.model.BusinessList;
import io.aida.plato.model.Category;
import io.aida.plato.model.CategoryList;
import io.aida.plato.model.CompanyRatingList;
import io.aida.plato.model.User;
import io.aida.plato.data.base.DefaultRepository;
import io.aida.plato.store.OrganisationCategoryStore;
import io.aida.plato.util.JsonResponseHandler;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

import java.io.File;

import org.json.JSONObject;

public class CompanyRepository extends DefaultRepository<CategoryList> {

    public CompanyRepository(Context c, OrganisationLevel config) {
        super(c, config, new OrganisationCategoryStore(c, config));
    }

    /**
     * Fetches one company from the item URL the base class builds for the id, and wraps the parsed
     * JSON object in a Business.
     */
    public void getCompany(String id, final ResultCallback<Business> callback) {
        User user = session.getCurrentUser();
        String domain = buildItemUrl(id);
        RequestFactory.of(context.getApplicationContext(), config, user)
                .load(domain)
                .asString().withResponse()
                .setCallback(new JsonResponseHandler(config) {
                    @Override
                    protected void onError(int errorCode, String response) {
                        callback.onResult(false, null);
                    }

                    @Override
                    protected void onSuccess(String response) {
                        callback.onResult(true, new Business(JsonParser.parse(response)));
                    }
                });
    }

    /**
     * Lists the companies of the given user: the user_id filter comes from that user, while the
     * request is authorised as the signed-in user.
     */
    public void getCompaniesForUser(User user, final ResultCallback<BusinessList> callback) {
        User currentUser = session.getCurrentUser();
        String domain = buildUrl("", "");
        domain += "&user_id=" + user.getId();
        RequestFactory.of(context.getApplicationContext(), config, currentUser)
                .load(domain)
                .asString().withResponse()
                .setCallback(new JsonResponseHandler(config) {
                    @Override
                    protected void onError(int errorCode, String response) {
                        callback.onResult(false, null);
                    }

                    @Override
                    protected void onSuccess(String response) {
                        callback.onResult(true, new BusinessList(JsonParser.parseArray(response)));
                    }
                });
    }

    /**
     * Reads the company's company_ratings sub-resource and turns the response array into a
     * CompanyRatingList.
     */
    public void getCompanyRatings(Business company, final ResultCallback<CompanyRatingList> callback) {
        User user = session.getCurrentUser();
        String domain = config.toJsonUrl("", "companies/" + company.getId() + "/company_ratings");
        RequestFactory.of(context.getApplicationContext(), config, user)
                .load(domain)
                .asString().withResponse()
                .setCallback(new JsonResponseHandler(config) {
                    @Override
                    protected void onError(int errorCode, String response) {
                        callback.onResult(false, null);
                    }

                    @Override
                    protected void onSuccess(String response) {
                        callback.onResult(true, new CompanyRatingList(JsonParser.parseArray(response)));
                    }
                });
    }

    /**
     * Every filter is optional: a null input becomes an empty string, so the parameter is still
     * sent, with no value.
     */
    public void searchCompanies(String name, Double latitude, Double longitude, Double radius, Category category, final ResultCallback<BusinessList> callback) {
        User user = this.session.getCurrentUser();
        String categoryId = category == null ? "" : category.getId();
        String lat = latitude == null ? "" : String.valueOf(latitude);
        String lng = longitude == null ? "" : String.valueOf(longitude);
        String rd = radius == null ? "" : String.valueOf(radius);
        name = name == null ? "" : name;
        String domain = buildUrl("", "");
        // Only the name is URI-encoded. Example: latitude 12.5, no radius and the name "A&B" give
        // "&lat=12.5", "&radius=" and "&name=A%26B" in the query.
        domain += "&category=" + categoryId + "&lat=" + lat + "&lng=" + lng + "&radius=" + rd + "&name=" + Uri.encode(name);
        RequestFactory.of(context.getApplicationContext(), config, user)
                .load(domain)
                .asString()
                .withResponse().setCallback(new JsonResponseHandler(config) {
            @Override
            protected void onError(int errorCode, String response) {
                callback.onResult(false, null);
            }

            @Override
            protected void onSuccess(String response) {
                callback.onResult(true, new BusinessList(JsonParser.parseArray(response)));
            }
        });
    }

    /**
     * Creates a company with a multipart POST; a blank name is the only input rejected before any
     * request is made.
     */
    public void createCompany(String name, String email, String phone, String web, String about, Double latitude, Double longitude, String address, File logo, File cover, final ResultCallback<Business> callback) {
        User user = this.session.getCurrentUser();
        if (StringUtils.isBlank(name)) {
            callback.onResult(false, null);
            return;
        }
        // Missing coordinates are sent as empty lat and lng fields rather than left out.
        String lat = latitude == null ? "" : String.valueOf(latitude);
        String lng = longitude == null ? "" : String.valueOf(longitude);
        // Trims the text fields before sending; the cast to the multipart builder lets the
        // optional logo and cover files be added afterwards.
        com.koushikdutta.ion.builder.Builders.Any.M builder = (com.koushikdutta.ion.builder.Builders.Any.M) RequestFactory.of(context.getApplicationContext(), config, user)
                .post(config.toJsonUrl("", "companies"))
                .setMultipartParameter("name", name.trim())
                .setMultipartParameter("about", about.trim())
                .setMultipartParameter("email", email.trim())
                .setMultipartParameter("web", web.trim())
                .setMultipartParameter("lat", lat)
                .setMultipartParameter("lng", lng)
                .setMultipartParameter("address", address.trim())
                .setMultipartParameter("phone", phone.trim());
        // Images are attached only when given; the cover uses the part name "cover1", the same
        // name blog posts use.
        if (logo != null) {
            builder.setMultipartFile("logo", "image/png", logo);
        }
        if (cover != null) {
            builder.setMultipartFile("cover1", "image/png", cover);
        }
        builder.asString()
                .withResponse().setCallback(new JsonResponseHandler(config) {
            @Override
            protected void onError(int errorCode, String response) {
                callback.onResult(false, null);
            }

            @Override
            protected void onSuccess(String response) {
                callback.onResult(true, new Business(JsonParser.parse(response)));
            }
        });
    }

    /**
     * Sends the same form as createCompany, but as a PUT to companies/{id} and with the category
     * list added.
     */
    public void updateCompany(String companyId, String name, String email, String phone, String web, String about, CategoryList categories, Double latitude, Double longitude, String address, File logo, File cover, final ResultCallback<Business> callback) {
        User user = this.session.getCurrentUser();
        if (StringUtils.isBlank(name)) {
            callback.onResult(false, null);
            return;
        }
        String lat = latitude == null ? "" : String.valueOf(latitude);
        String lng = longitude == null ? "" : String.valueOf(longitude);
        com.koushikdutta.ion.builder.Builders.Any.M builder = (com.koushikdutta.ion.builder.Builders.Any.M) RequestFactory.of(context.getApplicationContext(), config, user)
                .put(config.toJsonUrl("", "companies/" + companyId))
                .setMultipartParameter("name", name.trim())
                .setMultipartParameter("about", about.trim())
                .setMultipartParameter("email", email.trim())
                .setMultipartParameter("web", web.trim())
                .setMultipartParameter("lat", lat)
                .setMultipartParameter("lng", lng)
                .setMultipartParameter("address", address.trim())
                .setMultipartParameter("phone", phone.trim());
        // Each category adds another part named "category_ids[]", so the server receives them as
        // an array; an empty list sends none.
        for (Category category : categories) {
            builder.setMultipartParameter("category_ids[]", category.getId());
        }
        if (logo != null) {
            builder.setMultipartFile("logo", "image/png", logo);
        }
        if (cover != null) {
            builder.setMultipartFile("cover1", "image/png", cover);
        }
        builder.asString()
                .withResponse()
                .setCallback(new JsonResponseHandler(config) {
                    @Override
                    protected void onError(int errorCode, String response) {
                        callback.onResult(false, null);
                    }

                    @Override
                    protected void onSuccess(String response) {
                        callback.onResult(true, new Business(JsonParser.parse(response)));
                    }
                });
    }

    /**
     * Uploads one image to the company gallery; a null file fails at once, and on success the
     * response is parsed as a Business.
     */
    public void addGalleryImage(String companyId, File image, final ResultCallback<Business> callback) {
        User user = session.getCurrentUser();
        if (image == null) {
            callback.onResult(false, null);
            return;
        }
        com.koushikdutta.ion.builder.Builders.Any.M builder = (com.koushikdutta.ion.builder.Builders.Any.M) RequestFactory.of(context.getApplicationContext(), config, user)
                .post(config.toJsonUrl("", "companies/" + companyId + "/company_gallery_items"))
                .setMultipartFile("image", "image/png", image);
        builder.asString()
                .withResponse().setCallback(new JsonResponseHandler(config) {
            @Override
            protected void onError(int errorCode, String response) {
                callback.onResult(false, null);
            }

            @Override
            protected void onSuccess(String response) {
                callback.onResult(true, new Business(JsonParser.parse(response)));
            }
        });
    }

    /**
     * Posts a rating as a JSON body made of the feedback, the per-category rating values and this
     * device's id.
     */
    public void rateCompany(String companyId, JSONObject values, String feedback, final ResultCallback<Business> callback) {
        User user = this.session.getCurrentUser();
        JSONObject jsonRating = new JsonBuilder()
                .put("feedback", feedback)
                .put("company_category_ratings", values)
                .build();
        // Serialises the org.json object and parses it again into a Gson JsonObject, because the
        // request body takes Gson and device_id is added to it there.
        com.google.gson.JsonParser parser = new com.google.gson.JsonParser();
        JsonObject postParams = (JsonObject) parser.parse(jsonRating.toString());
        postParams.addProperty("device_id", AppPreferences.getDeviceId(context));
        com.koushikdutta.ion.builder.Builders.Any.F builder = (com.koushikdutta.ion.builder.Builders.Any.F) RequestFactory.of(context.getApplicationContext(), config, user)
                .post(config.toJsonUrl("", "companies/" + companyId + "/company_ratings"))
                .setJsonObjectBody(postParams);
        builder.asString()
                .withResponse().setCallback(new JsonResponseHandler(config) {
            @Override
            protected void onError(int errorCode, String response) {
                // Unlike the other methods here, a null callback is allowed and is simply skipped;
                // success passes no result object.
                if (callback != null) {
                    callback.onResult(false, null);
                }
            }

            @Override
            protected void onSuccess(String response) {
                if (callback != null) {
                    callback.onResult(true, null);
                }
            }
        });
    }

    /**
     * Uploads a PDF to the company's documents and uses the file name as its title; a null file
     * fails without a request.
     */
    public void addDocument(String companyId, File document, final ResultCallback<Business> callback) {
        User user = session.getCurrentUser();
        if (document == null) {
            callback.onResult(false, null);
            return;
        }
        ((com.koushikdutta.ion.builder.Builders.Any.M) RequestFactory.of(context.getApplicationContext(), config, user)
                .post(config.toJsonUrl("", "companies/" + companyId + "/company_documents"))
                .setMultipartFile("document", "application/pdf", document)
                .setMultipartParameter("title", document.getName()))
                .asString()
                .withResponse()
                .setCallback(new JsonResponseHandler(config) {
                    @Override
                    protected void onError(int errorCode, String response) {
                        callback.onResult(false, null);
                    }

                    @Override
                    protected void onSuccess(String response) {
                        callback.onResult(true, new Business(JsonParser.parse(response)));
                    }
                });
    }

    @Override
    protected String getPath() {
        return "companies";
    }
}
