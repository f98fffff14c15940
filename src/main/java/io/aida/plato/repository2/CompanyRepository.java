package io.aida.plato.repository2;

import android.content.Context;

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

    public void getCompany(String id, final ResultCallback<Business> callback) {
        User user = session.getCurrentUser();
        String domain = buildItemUrl(id);
        RequestFactory.of(context.getApplicationContext(), config, user)
                .request(domain)
                .a().l()
                .a(new JsonResponseHandler(config) {
                    @Override
                    protected void onError(int errorCode, String response) {
                        callback.onResult(false, null);
                    }

                    @Override
                    protected void onSuccess(String response) {
                        callback.onResult(true, new Business(JsonParser.parseObject(response)));
                    }
                });
    }

    public void getCompaniesForUser(User user, final ResultCallback<BusinessList> callback) {
        User currentUser = session.getCurrentUser();
        String domain = buildUrl("", "");
        domain += "&user_id=" + user.getUserId();
        RequestFactory.of(context.getApplicationContext(), config, currentUser)
                .request(domain)
                .a().l()
                .a(new JsonResponseHandler(config) {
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

    public void getCompanyRatings(Business company, final ResultCallback<CompanyRatingList> callback) {
        User user = session.getCurrentUser();
        String domain = config.toJsonUrl("", "companies/" + company.getId() + "/company_ratings");
        RequestFactory.of(context.getApplicationContext(), config, user)
                .request(domain)
                .a().l()
                .a(new JsonResponseHandler(config) {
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

    public void searchCompanies(String name, Double latitude, Double longitude, Double radius, Category category, final ResultCallback<BusinessList> callback) {
        User user = this.session.getCurrentUser();
        String categoryId = category == null ? "" : category.getId();
        String lat = latitude == null ? "" : String.valueOf(latitude);
        String lng = longitude == null ? "" : String.valueOf(longitude);
        String rd = radius == null ? "" : String.valueOf(radius);
        name = name == null ? "" : name;
        String domain = buildUrl("", "");
        domain += "&category=" + categoryId + "&lat=" + lat + "&lng=" + lng + "&radius=" + rd + "&name=" + name;
        RequestFactory.of(context.getApplicationContext(), config, user)
                .request(domain)
                .a()
                .l().a(new JsonResponseHandler(config) {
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

    public void createCompany(String name, String email, String phone, String web, String about, Double latitude, Double longitude, String address, File logo, File cover, final ResultCallback<Business> callback) {
        User user = this.session.getCurrentUser();
        if (StringUtils.isBlank(name)) {
            callback.onResult(false, null);
            return;
        }
        String lat = latitude == null ? "" : String.valueOf(latitude);
        String lng = longitude == null ? "" : String.valueOf(longitude);
        com.c.b.b.c_2.a_2.d_2 builder = (com.c.b.b.c_2.a_2.d_2) RequestFactory.of(context.getApplicationContext(), config, user)
                .post(config.toJsonUrl("", "companies"))
                .h("name", name.trim())
                .h("about", about.trim())
                .h("email", email.trim())
                .h("web", web.trim())
                .h("lat", lat)
                .h("lng", lng)
                .h("address", address.trim())
                .h("phone", phone.trim());
        if (logo != null) {
            builder.b("logo", "image/png", logo);
        }
        if (cover != null) {
            builder.b("cover1", "image/png", cover);
        }
        builder.a()
                .l().a(new JsonResponseHandler(config) {
            @Override
            protected void onError(int errorCode, String response) {
                callback.onResult(false, null);
            }

            @Override
            protected void onSuccess(String response) {
                callback.onResult(true, new Business(JsonParser.parseObject(response)));
            }
        });
    }

    public void updateCompany(String companyId, String name, String email, String phone, String web, String about, CategoryList categories, Double latitude, Double longitude, String address, File logo, File cover, final ResultCallback<Business> callback) {
        User user = this.session.getCurrentUser();
        if (StringUtils.isBlank(name)) {
            callback.onResult(false, null);
            return;
        }
        String lat = latitude == null ? "" : String.valueOf(latitude);
        String lng = longitude == null ? "" : String.valueOf(longitude);
        com.c.b.b.c_2.a_2.d_2 builder = (com.c.b.b.c_2.a_2.d_2) RequestFactory.of(context.getApplicationContext(), config, user)
                .put(config.toJsonUrl("", "companies/" + companyId))
                .h("name", name.trim())
                .h("about", about.trim())
                .h("email", email.trim())
                .h("web", web.trim())
                .h("lat", lat)
                .h("lng", lng)
                .h("address", address.trim())
                .h("phone", phone.trim());
        for (Category category : categories) {
            builder.h("category_ids[]", category.getId());
        }
        if (logo != null) {
            builder.b("logo", "image/png", logo);
        }
        if (cover != null) {
            builder.b("cover1", "image/png", cover);
        }
        builder.a()
                .l()
                .a(new JsonResponseHandler(config) {
                    @Override
                    protected void onError(int errorCode, String response) {
                        callback.onResult(false, null);
                    }

                    @Override
                    protected void onSuccess(String response) {
                        callback.onResult(true, new Business(JsonParser.parseObject(response)));
                    }
                });
    }

    public void addGalleryImage(String companyId, File image, final ResultCallback<Business> callback) {
        User user = session.getCurrentUser();
        if (image == null) {
            callback.onResult(false, null);
            return;
        }
        com.c.b.b.c_2.a_2.d_2 builder = (com.c.b.b.c_2.a_2.d_2) RequestFactory.of(context.getApplicationContext(), config, user)
                .post(config.toJsonUrl("", "companies/" + companyId + "/company_gallery_items"))
                .b("image", "image/png", image);
        builder.a()
                .l().a(new JsonResponseHandler(config) {
            @Override
            protected void onError(int errorCode, String response) {
                callback.onResult(false, null);
            }

            @Override
            protected void onSuccess(String response) {
                callback.onResult(true, new Business(JsonParser.parseObject(response)));
            }
        });
    }

    public void rateCompany(String companyId, JSONObject values, String feedback, final ResultCallback<Business> callback) {
        User user = this.session.getCurrentUser();
        JSONObject jsonRating = new JsonBuilder()
                .put("feedback", feedback)
                .put("company_category_ratings", values)
                .build();
        com.google.gson.JsonParser parser = new com.google.gson.JsonParser();
        JsonObject postParams = (JsonObject) parser.parse(jsonRating.toString());
        postParams.addProperty("device_id", AppPreferences.getDeviceId(context));
        com.c.b.b.c_2.a_2.c_3 builder = (com.c.b.b.c_2.a_2.c_3) RequestFactory.of(context.getApplicationContext(), config, user)
                .post(config.toJsonUrl("", "companies/" + companyId + "/company_ratings"))
                .b(postParams);
        builder.a()
                .l().a(new JsonResponseHandler(config) {
            @Override
            protected void onError(int errorCode, String response) {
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

    public void addDocument(String companyId, File document, final ResultCallback<Business> callback) {
        User user = session.getCurrentUser();
        if (document == null) {
            callback.onResult(false, null);
            return;
        }
        ((com.c.b.b.c_2.a_2.d_2) RequestFactory.of(context.getApplicationContext(), config, user)
                .post(config.toJsonUrl("", "companies/" + companyId + "/company_documents"))
                .b("document", "application/pdf", document)
                .h("title", document.getName()))
                .a()
                .l()
                .a(new JsonResponseHandler(config) {
                    @Override
                    protected void onError(int errorCode, String response) {
                        callback.onResult(false, null);
                    }

                    @Override
                    protected void onSuccess(String response) {
                        callback.onResult(true, new Business(JsonParser.parseObject(response)));
                    }
                });
    }

    @Override
    protected String getPath() {
        return "companies";
    }
}
